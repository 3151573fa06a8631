package com.dalvator.teacher.modules.live.panels.fullscreenvideo

/**
 * Actions available in full-screen video: exit, mirror toggle, camera switch.
 */
interface SCFullScreenVideoInterface {
    /**
     * 退出全屏视频
     */
    fun exitFullScreenVideo()

    /**
     * 视频是否镜像
     * @param isOpen true 镜像 false 取消镜像
     */
    fun openMirror(isOpen: Boolean)

    /**
     * 切换摄像头
     */
    fun switchCamera()

}
