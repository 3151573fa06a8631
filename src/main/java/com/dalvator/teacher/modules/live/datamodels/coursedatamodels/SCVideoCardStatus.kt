/*
 * Holds a video card's play state, drawing size, player window geometry and position, and writes
 * them through toString as one bracketed, comma-separated record in a fixed field order. Fields
 * are plain mutable vars with no checks, so callers set them before calling toString. Any change
 * to the field order changes the record layout.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import android.util.Base64

open class SCVideoCardStatus : SCStatusAction(SCAction.ACTION_PLAY_STATUS) {
    var mPlayState:Int = 0
    var mTopIndex:Int = 0
    var mDrawPathID: Long = 0
    var mDrawingWidth:Int = 0
    var mDrawingHeight:Int = 0
    //视频窗口的左上角坐标
    var mPlayerStartX:Int = 0
    var mPlayerStartY:Int = 0
    var mPlayerWidth:Int = 0
    var mPlayerHeight:Int = 0
    var mPlayerCurrent:Long = 0
    var mVideoUrl:String = "ImageUrl"
    var mPlayerTitle:String = ""
    var mStopTime:String = "-1"
    var mBaseUrl:String = ""


    override fun toString(): String {
        // The title is Base64-encoded, whose alphabet has no comma. Base64.DEFAULT also ends the
        // output with a line break, which lands inside the record.
        val newPlayerTitle = Base64.encodeToString(mPlayerTitle.toByteArray(), Base64.DEFAULT)
        val builder = StringBuilder()

        // The record begins with a literal -1, then the action type from the superclass, then the
        // fields in declaration order.
        builder.append("[")
            .append("-1").append(",")
            .append(mActionType).append(",")
            .append(mPlayState).append(",")
            .append(mTopIndex).append(",")
            .append(mDrawPathID).append(",")
            .append(mDrawingWidth).append(",")
            .append(mDrawingHeight).append(",")
            .append(mPlayerStartX).append(",")
            .append(mPlayerStartY).append(",")
            .append(mPlayerWidth).append(",")
            .append(mPlayerHeight).append(",")
            .append(mPlayerCurrent).append(",")
            .append(mVideoUrl).append(",")
            .append(newPlayerTitle).append(",")
            .append(mStopTime).append(",")
            .append(mBaseUrl)
            .append("]")

        return builder.toString()
    }
}
