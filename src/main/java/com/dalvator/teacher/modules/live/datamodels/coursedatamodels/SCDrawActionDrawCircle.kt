/*
 * Models one circle or arc stroke on a drawing page and turns it into a bracketed, comma-separated
 * line of values. The fields hold the page geometry, the brush, and the centre, radius, angles and
 * fill flag. copy() duplicates every field, including those inherited from SCDrawingAction.
 * toString() builds the text form, reporting MORE_DASH as DASH plus a separate dash flag.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.reverseARGB

/**
 * The action type is fixed to DRAWING_DRAW_CIRCLE by the constructor call, so callers only fill in
 * the fields.
 */
class SCDrawActionDrawCircle : SCDrawingAction(SCAction.DRAWING_DRAW_CIRCLE) {
    var mTopOffset:Int = 0; //在原始图纸的 offset x方向
    var mTotalSum:Int = 0; //在原始图纸的 offset y方向
    var mDrawingWidth:Int = 0; //图纸当前的宽度
    var mDrawingHeight:Int = 0; //图纸当前的高度
    var mBrushOpt:SCBrushOpt = SCBrushOpt(
        SCBrushMode.LINE,
        SCBrushColor.SCBrushColor0,
        SCBrushWidthType.BRUSH_WIDTH_NORMAL
    )
    var mCenterX = 0; //圆心 x
    var mCenterY = 0; //圆心 y
    var mDrawPathID:Long = 0; //路径id
    var mRadius:Int = 0; //半径
    var mStartingAngle:Int = 0; //起始角度
    var mEndAngle:Int = 0; //终点角度
    var mFillOption:Boolean = false; //是否填充

    /**
     * Builds a new instance and assigns every field one by one, so any field added to this class
     * must be added here too.
     */
    fun copy(): SCDrawActionDrawCircle {
        val newAction = SCDrawActionDrawCircle()
        newAction.mTopOffset = mTopOffset
        newAction.mTotalSum = mTotalSum
        newAction.mDrawingWidth = mDrawingWidth
        newAction.mDrawingHeight = mDrawingHeight
        newAction.mBrushOpt = mBrushOpt
        newAction.mCenterX = mCenterX
        newAction.mDrawPathID = mDrawPathID
        newAction.mCenterY = mCenterY
        newAction.mRadius = mRadius
        newAction.mStartingAngle = mStartingAngle
        newAction.mEndAngle = mEndAngle
        newAction.mFillOption = mFillOption

        // The inherited SCDrawingAction fields are copied as well; without these lines the copy
        // would fall back to defaults such as index 0 and mSendData true.
        newAction.mDrawingIndex = mDrawingIndex
        newAction.mOriginatorUserID = mOriginatorUserID
        newAction.mMaterialID = mMaterialID
        newAction.mPageNum = mPageNum
        newAction.mSendData = mSendData
        newAction.mTimeStampReceiving = mTimeStampReceiving
        return newAction
    }

    override fun toString(): String {
        var calligraphyType = 0
        val brushMode = mBrushOpt.mode
        // Only MORE_DASH is remapped; for every other mode the calligraphy type comes straight
        // from that mode and the dash slot is 0.
        val isDash = brushMode == SCBrushMode.MORE_DASH
        // MORE_DASH 以 DASH 类型发送，并单独标记
        val savedBrushMode = if (isDash) {
            SCBrushMode.DASH
        } else {
            brushMode
        }
        calligraphyType = savedBrushMode.calligraphyType
        // Slot order is index, type, material, page, the two offsets, width, height, a literal 0,
        // calligraphy type and dash flag. Then come centre x and y, radius, the two angles, fill,
        // originator, path id and colour. For example, a MORE_DASH brush writes DASH's
        // calligraphyType followed by 1.
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum},${mTopOffset},${mTotalSum},${mDrawingWidth},${mDrawingHeight},${0},${calligraphyType},${if (isDash) 1 else 0},${mCenterX},${mCenterY},${mRadius},${mStartingAngle},${mEndAngle},${mFillOption.toInt()},${mOriginatorUserID},${mDrawPathID},${mBrushOpt.color.reverseARGB()}]"
    }

}
