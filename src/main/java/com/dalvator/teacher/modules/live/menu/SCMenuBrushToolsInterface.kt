/*
 * Single callback that receives an SCBrushOpt when a brush-tools menu is clicked.
 */
package com.dalvator.teacher.modules.live.menu

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt

interface SCMenuBrushToolsInterface {

    fun menuClicked(options: SCBrushOpt)
}
