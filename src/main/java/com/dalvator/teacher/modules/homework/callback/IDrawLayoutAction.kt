/*
 * Commands a drawing layout accepts from its controls, covering edit history, rotation and brush
 * changes.
 */
package com.dalvator.teacher.modules.homework.callback

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt

interface IDrawLayoutAction {

    fun undo()

    fun redo()

    fun rotate(rotation:Float)

    fun changeBrush(option: SCBrushOpt)
}
