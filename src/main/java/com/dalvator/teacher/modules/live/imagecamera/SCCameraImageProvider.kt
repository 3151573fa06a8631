/*
 * Drives the camera pipeline for callers: it creates one SCImageCamera on first start, applies the
 * stored mode, starts or stops it, and fans each delivered frame out to the registered
 * subscribers. Each frame arrives as JPEG bytes plus a decoded Bitmap. Every subscriber gets the
 * Bitmap, but only really-show subscribers get the bytes, and only while sending to remote is on.
 * setMode only records the mode, so call it before startImageFlow.
 */
package com.dalvator.teacher.modules.live.imagecamera

import android.graphics.Bitmap
import android.os.Handler

/**
 * @description 属性控制拍照画面流程，是摄影机对外的接口
 */
class SCCameraImageProvider {
    companion object {
        // 相机模式 --- 普通
        const val CAMERA_MODE_NORMAL = 0

        // 相机模式 --- 全捕获
        const val CAMERA_MODE_FULL_SCREEN = 1

        // 监听者类型 --- 预览视频帧
        const val CAMERA_SUBSCRIBER_TYPE_PREVIEW = 0

        // 监听者类型 --- 视频帧的监听（真的显示与传输）
        const val CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW = 1
    }

    private var mCameraMode = CAMERA_MODE_NORMAL

    // 相机监听者队列
    private val mCameraImageConsumerList = arrayListOf<CameraImageSubscribeInterface>()
    private var mSCImageCamera: SCImageCamera? = null
    private val mHandler = Handler()

    private var mIsSendToRemote = true

    /**
     * 开始图像流程
     */
    fun startImageFlow() {
        // The camera and its frame listener are built only once; later calls reuse them and just
        // reapply the mode and restart the camera.
        if (mSCImageCamera == null) {
            mSCImageCamera = SCImageCamera()
            mSCImageCamera?.setPreviewListener { data, bitmap ->
                for (cisi in mCameraImageConsumerList) {
                    // Frames reach this lambda on the main thread because the camera posts them
                    // there. If a REALLY_SHOW subscriber runs while sending to remote is on, it
                    // gets both overloads, bytes first.
                    if (mIsSendToRemote && cisi.type == CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW) {
                        cisi.onNewCameraImageComing(data)
                    }
                    cisi.onNewCameraImageComing(bitmap)
                }
            }
        }
        mSCImageCamera?.setMode(mCameraMode)
        mSCImageCamera?.startCamera()
    }

    /**
     * 停止图像流程
     */
    fun stopImageFlow() {
        mSCImageCamera?.stopCamera()
    }

    /**
     * 添加相机监听者
     * @param consumer
     */
    fun addCameraImageSubscriber(consumer: CameraImageSubscribeInterface) {
        mCameraImageConsumerList.add(consumer)
    }

    fun setIsSendToRemote(needPushToRemote: Boolean) {
        this.mIsSendToRemote = needPushToRemote
    }

    /**
     * 切换摄像头
     * @param listener
     */
    fun switchCamera(listener: ((Int) -> Unit)? = null) {
        mSCImageCamera?.switchCamera(listener)
    }

    /**
     * 获取当前摄像机
     *
     * @return Int
     */
    fun getCurrCameraPosition(): Int {
        // Returns 0 before the first startImageFlow, the same value the camera gives for its back
        // id.
        return mSCImageCamera?.getCurrCameraPosition() ?: 0
    }

    /**
     * 相机是否需要镜像处理
     * @param open
     */
    fun controlMirror(open: Boolean) {
        mSCImageCamera?.setForceMirror(open)
    }

    /**
     * 移除所有Listener
     */
    fun removeAllListener() {
        mCameraImageConsumerList.clear()
    }

    /**
     * 设置模式
     * @param mode
     */
    fun setMode(mode: Int) {
        // Only stored here; the camera sees it the next time startImageFlow runs.
        mCameraMode = mode
    }

    /**
     * @description 相机视频帧监听者
     */
    abstract class CameraImageSubscribeInterface(val type: Int) {
        // 拿到相机采样数据
        abstract fun onNewCameraImageComing(bitmap: Bitmap)

        /**
         * Receives the compressed JPEG bytes of a frame; it is called only for subscribers built
         * with CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW.
         */
        abstract fun onNewCameraImageComing(imageByteArray: ByteArray)
    }

}
