/*
 * Abstract camera source for concrete camera classes. Callers set the pause, resume and frame
 * callbacks, then drive onResume, onPause, switchCamera and onReleaseCamera, with positions coded
 * 0 for front and 1 for back.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.hardware.camera2.CameraAccessException

/**
 * 用户加载摄像头的基类
 */
internal abstract class SCCameraLoader {
    var mOnCameraPauseSuccess: (() -> Unit)? = null
    /**
     * Takes a camera position code; subclasses invoke it.
     */
    var mOnCameraResumeSuccess: ((cameraFacing: Int) -> Unit)? = null
    /**
     * Carries frame bytes, width, height and timestamp. It is protected so that only subclasses
     * fire it, and it is set through setOnPreviewFrameListener.
     */
    protected var onPreviewFrame: ((ByteArray, Int, Int, Long) -> Unit)? = null

    fun setOnPreviewFrameListener(onPreviewFrame: (ByteArray, Int, Int, Long) -> Unit) {
        this.onPreviewFrame = onPreviewFrame
    }
    /**
     * 恢复时
     */
    abstract fun onResume(width: Int, height: Int)

    abstract fun getCameraOrientation(): Int

    abstract fun initCameraPosition(position: Int)

    /**
     * 停止时
     */
    abstract fun onPause()

    /**
     * 释放相机资源
     */
    abstract fun onReleaseCamera()

    @Throws(CameraAccessException::class)
    abstract fun hasMultipleCamera(): Boolean

    abstract fun getCurCameraPosition(): Int

    /**
     * 切换摄像机，前后相机切换
     */
    abstract fun switchCamera(completionHandler: () -> Unit)

    /**
     * 切换到指定相机，0-前置，1-后置
     */
    abstract fun switchCamera(position: Int, completionHandler: () -> Unit)
}
