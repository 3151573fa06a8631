/*
 * Describes one element placed on the blackboard: its tag, its position and size in blackboard
 * coordinates, the size visible when rendered, and its kind as a companion code. It also holds
 * expand and exit flags and the file, title, cached image and PPT playback data it carries.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import com.dalvator.teacher.modules.live.pptplayer.PPTVideoPlayBean

class SCDrawingElement(var mTag: Long) {

    //左上角x坐标值，相对于黑板坐标系，原点在黑板左上角，向右为x轴正向
    var mTopLeftX: Int = 0
    //左上角y坐标值，相对于黑板坐标系，原点在黑板左上角，向下为y轴正向
    var mTopLeftY: Int = 0
    //实际宽度大小
    var mWidth: Int = 0
    //实际高度大小
    var mHeight: Int = 0
    //渲染时可见宽度大小
    var mVisibleWidth: Int = 0
    //渲染时可见高度大小
    var mVisibleHeight: Int = 0
    /**
     * Holds one of the companion codes; the default 0 equals TEACHING_PPT.
     */
    var mElementType: Int = 0
    var mExpandable: Boolean = false
    var mExitable: Boolean = false
    var mNameTagHeight: Int = 0
    var mFileUrl: String = ""
    var mTitleText: String? = null
    /**
     * Stays -1 until a locally cached image is assigned.
     */
    var mImageID: Int = -1 // 本地缓存
    var mPPTPlayPair: PPTVideoPlayBean? = null

    companion object {
        // 教学 PPT
        const val TEACHING_PPT = 0
        // 拍照发图的贴图
        const val PHOTO_POSTING = 1
        // 全屏截图
        const val SCREEN_BLOCK = 100
        //截取屏幕一部分
        const val SCREEN_CUT_PORTION = 2
        //选区本地编辑
        const val SCREEN_CUT_PORTION_LOCAL_EDIT = 3
    }

}
