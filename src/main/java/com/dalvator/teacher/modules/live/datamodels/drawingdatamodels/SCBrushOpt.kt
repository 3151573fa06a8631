/*
 * Holds a brush's mode, color, width and pen width and answers questions about them. A clear color
 * marks an eraser, which isLineStyle and isHighLighter reject before they look at the width.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.os.Parcel
import android.os.Parcelable

data class SCBrushOpt(
    var mode: SCBrushMode,
    var color: SCBrushColor,
    var width: SCBrushWidthType,
    var penWidth: SCPenWidthType = SCPenWidthType.PEN_WIDTH_NORMAL
) : Parcelable {

    /**
     * Builds a new option with the same four field values as src.
     */
    constructor(src: SCBrushOpt) : this(src.mode, src.color, src.width, src.penWidth)

    constructor(parcel: Parcel) : this(TODO("mode"), SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL) {
    }

    fun isSameBrushOpt(opt: SCBrushOpt): Boolean {
        return mode == opt.mode && color == opt.color && width == opt.width && penWidth == opt.penWidth
    }

    fun isEraser(): Boolean {
        return color === SCBrushColor.SCBrushColorClear
    }

    fun isPointer(): Boolean {
        return mode == SCBrushMode.POINTER
    }

    fun isLineStyle(): Boolean {
        if (isEraser()) return false
        return width === SCBrushWidthType.BRUSH_WIDTH_NORMAL
    }

    fun isHighLighter(): Boolean {
        if (isEraser()) return false
        return width === SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT || width === SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL || width === SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL
    }

    /**
     * Relies on SCBrushMode declaration order: true for PEN through CHALK_INNER, and any mode
     * later inserted between LINE and CHALK_INNER would count as well.
     */
    fun isCalligraphic(): Boolean {
        return mode > SCBrushMode.LINE && mode <= SCBrushMode.CHALK_INNER
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SCBrushOpt> {
        override fun createFromParcel(parcel: Parcel): SCBrushOpt {
            return SCBrushOpt(parcel)
        }

        override fun newArray(size: Int): Array<SCBrushOpt?> {
            return arrayOfNulls(size)
        }
    }
}
