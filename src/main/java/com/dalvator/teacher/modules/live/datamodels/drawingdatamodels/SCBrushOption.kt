/*
 * Moves a color string's first two hex digits to its end, turning FF000000 into 000000FF.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

fun SCBrushColor.reverseARGB(): String {
    return color.substring(2) + color.substring(0, 2)
}
