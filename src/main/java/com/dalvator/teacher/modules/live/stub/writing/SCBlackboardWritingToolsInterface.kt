/*
 * Callback contract that the writing-tools panel uses to report toolbar clicks, with one method
 * per icon or menu. Menu callbacks carry the chosen color, width or eraser size.
 * SCStubManager.init hands an implementation to SCBlackboardWritingToolsPanel.
 */
package com.dalvator.teacher.modules.live.stub.writing

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCEraserSize

interface SCBlackboardWritingToolsInterface {

    fun takePictureIconClicked()
    fun photoAlbumIconClicked()

    fun backIconClicked()
    fun forwardIconClicked()
    fun clearIconClicked()
    fun foregroundIconClicked()
    /**
     * Receives the whole brush option rather than a single color, plus a flag for the selection
     * panel.
     */
    fun penMenuClicked(mBrushOpt: SCBrushOpt, isShowSelectPanel: Boolean)
    fun pointerMenuClicked(brushColor: SCBrushColor)
    fun typingMenuClicked(brushColor: SCBrushColor)
    fun eraserMenuClicked(eraserSize: SCEraserSize)
    fun fluorescentPenMenuClicked(brushColor: SCBrushColor, widthType: SCBrushWidthType)
    fun hideLayoutCallBack()
    fun hideTypingMenuIfNull()
}
