package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.RectF
import android.util.Size

/**
 * A rect cut out of the board (a cropped image portion): the main board clears it to transparent.
 * rectF is in the coordinates of curVisibleSize.
 */
class SCPathClearRect(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    @JvmField val rectF: RectF
) : SCPath(opt, pathId) {

    /** The board size rectF was given in; scaling to another size goes from this one. */
    var curVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    init {
        minY = rectF.top.toInt() - 1
        maxY = rectF.bottom.toInt() + 1
    }

    fun getRectF(): RectF = rectF

    private fun copyWith(rect: RectF, size: Size): SCPathClearRect {
        val clearRect = SCPathClearRect(opt, pathId, rect)
        clearRect.curVisibleSize = size
        return clearRect
    }

    /** Scaled to needSize and zoomed, then moved as SCPathLine.newPath moves its points. */
    fun newClearRect(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPathClearRect {
        val k = needSize.width.toFloat() / curVisibleSize.width
        return copyWith(RectF(
            rectF.left * zoomScale * k + xOffset, (rectF.top + yOffset) * zoomScale * k,
            rectF.right * zoomScale * k + xOffset, (rectF.bottom + yOffset) * zoomScale * k
        ), needSize)
    }

    fun newClearRectNeedSize(needSize: Size): SCPathClearRect {
        val k = needSize.width.toFloat() / curVisibleSize.width
        return copyWith(RectF(rectF.left * k, rectF.top * k, rectF.right * k, rectF.bottom * k), needSize)
    }
}
