/*
 * Models a video card's playback state and layout on the drawing and serializes it to bracketed
 * comma-separated text. It carries no material or page values.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCDrawActionVideoCard : SCDrawingAction(SCAction.ACTION_PLAY_STATUS){
    var mBaseUrl: String = ""
    var mPlayState = 0; //播放状态
    var mTopIndex = 0; //在layer上的顺序
    var mDrawPathID: Long = 0; //路径ID
    var mDrawingWidth = 0; //图纸当前的宽度
    var mDrawingHeight = 0; //图纸当前的高度
    var mPlayerWidth = 0; //播放区宽度
    var mPlayerHeight = 0; //播放区高度
    var mPlayerStartX = 0; //播放区坐标
    var mPlayerStartY = 0; //播放区坐标
    var mPlayerCurrent = 0.toLong(); //当前播放时间
    var mImageUrl = "ImageUrl"; //封面图片url路径

    override fun toString(): String {
        // The first slot is always -1 instead of mDrawingIndex. Every call also writes the text to
        // the debug log, so it logs even when called only for display.
        val print = "[-1,${mActionType},${mPlayState},${mTopIndex},${mDrawPathID},${mDrawingWidth},${mDrawingHeight},${mPlayerWidth},${mPlayerHeight},${mPlayerStartX},${mPlayerStartY},${mPlayerCurrent},${mImageUrl}]"
        Logger.d("LiveBroadcast: VideoCard --" + print)
        return print
    }
}
