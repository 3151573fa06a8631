/*
 * Holds one brush tool entry: its label, icon resource and brush options.
 */
package com.dalvator.teacher.modules.homework.draweditor

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt

data class DrawBrushToolsBean(
    val title: String,
    val resId: Int,
    val brushOption: SCBrushOpt
)
