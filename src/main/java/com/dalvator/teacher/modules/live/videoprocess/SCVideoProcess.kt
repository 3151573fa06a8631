/*
 * Drives a camera preview pipeline in which preview frames go to a bitmap listener while a pixel
 * buffer draws through a preview render that holds a filter group of beauty and custom filters.
 * Each lifecycle call first records a state code on the caller's thread, then posts the real
 * camera work to the video process handler for this process type. When the loader reports pause or
 * resume success, the recorded state decides which handler method is notified. The render feeds
 * frame rates back through curProcessFPS, which can raise a low-performance tip dialog.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.content.Context

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.videoprocess.filters.SCBeautyFilter
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.filters.SCLiveCustomFilters
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRender
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRotation

import java.lang.ref.WeakReference

class SCVideoProcess(private val context: Context, private val mOption: SCVideoProcessOption,
                     private var mProcessType: SCVideoProcessIndexType) : SCPreviewRender.SCVideoRenderInterface {

    /**
     * Built on first access, which happens inside init; the cast throws if the context is not a
     * BaseActivity.
     */
    private val mCameraLoader: SCCameraLoader by lazy {
        SCCamera(context as BaseActivity, mProcessType)
    }

    private val mPixelBuffer: SCPixelBuffer
    private val mPixelBufferRender = SCPreviewRender()
    private val mFilterGroups = SCFilterGroup(context)
    // bitmap listener
    private val mPixelBufferListener = SCPixelBufferListener()
    // camera is on or off
    private var mIsCameraOn = false

    // 状态回调处理接口
    private var mCameraState: WeakReference<SCCameraStateInterface>? = null

    /**
     * Held weakly, so state callbacks are silently dropped once the handler has been collected.
     */
    fun setCameraOprHandler(handler: SCCameraStateInterface){
        mCameraState = WeakReference(handler)
    }

    /**
     * 当前状态
     */
    private var mCurState: Int = CAMERA_START

    // 关闭摄像头成功回调
    private val mOnCameraPauseSuccess: () -> Unit = {
        if (mCurState == CAMERA_PAUSE) {
            // Pause and stop both go through the loader's onPause, so the state recorded before
            // posting decides which success method fires; in the start, restart or switch states
            // nothing is reported.
            mCameraState?.get()?.onPauseSuccess()
        } else if (mCurState == CAMERA_STOP) {
            mCameraState?.get()?.onCameraStopSuccess()
        }
    }

    // 打开摄像头成功回调
    private val mOnCameraResumeSuccess: (Int) -> Unit = {
        when (mCurState) {
            // The int is the resulting camera position, so a failed or repeated switch still
            // reports whatever position the loader passes.
            CAMERA_START -> mCameraState?.get()?.onCameraOpenSuccess(it)
            CAMERA_RESTART -> mCameraState?.get()?.onRestartSuccess(it)
            CAMERA_SWITCH -> {
                mCameraState?.get()?.onCameraSwitchPosition(it)
                // The back-camera start time is stamped when switching away from position 0, and
                // the duration event is logged when switching back to 0.
                if(it == 0){
                    SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_USER_SWITCH_FRON_CAMERA)
                    SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_USER_BACK_CAMERA_DURATION)
                }else{
                    SCEventFeedBackModel.getTeacherSession().backCameraStartTime = System.currentTimeMillis()
                    SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_USER_SWITCH_BACK_CAMERA)
                }
            }
        }
    }

    /**
     * The pixel buffer must exist before the listener is initialised with it. The initial mirror
     * flag is true whatever position the option asks for; refreshCameraMirror or controlMirror
     * bring it in line.
     */
    init {
        mPixelBuffer = SCPixelBuffer(mOption.mCameraSize.size.width, mOption.mCameraSize.size.height)
        mCameraLoader.initCameraPosition(mOption.mCameraPosition)
        mPixelBufferRender.setVideoRenderHandler(this)
        // init frame listener
        mPixelBufferListener.onInitialize(mPixelBuffer)
        // init rotation and mirror
        mPixelBufferRender.setRotation(getRotation(mCameraLoader.getCameraOrientation()), true, false)
        // listen the camera frame
        mCameraLoader.setOnPreviewFrameListener { nv21Byte, previewWidth, previewHeight, camera ->
            mPixelBufferListener.updateFrame(nv21Byte, previewWidth, previewHeight)
            // Every preview frame both replaces the listener's frame data and asks for a fresh
            // bitmap.
            mPixelBufferListener.onRequestBitmap()
        }
        // add filter
        mFilterGroups.addFilter(SCBeautyFilter(context))
        // add custom filter
        mFilterGroups.addFilter(SCLiveCustomFilters(context))
        // init filter
        mPixelBufferRender.setFilter(mFilterGroups)

        mPixelBuffer.setRenderer(mPixelBufferRender)

        // The loader callbacks are attached last, after the pipeline is fully wired.
        mCameraLoader.mOnCameraPauseSuccess = mOnCameraPauseSuccess
        mCameraLoader.mOnCameraResumeSuccess = mOnCameraResumeSuccess
    }

    /**
     * Maps degrees to a rotation: 90 gives _90, and any unlisted value, such as 0 or -90, gives
     * Normal.
     */
    private fun getRotation(cameraOrientation: Int): SCPreviewRotation {

        val rotation: SCPreviewRotation
        when (cameraOrientation) {
            90 -> rotation = SCPreviewRotation.SCPreviewRotation_90
            180 -> rotation = SCPreviewRotation.SCPreviewRotation_180
            270 -> rotation = SCPreviewRotation.SCPreviewRotation_270
            else -> rotation = SCPreviewRotation.SCPreviewRotationNormal
        }
        return rotation
    }

    /**
     * 切换摄像头成功的回调
     */
    private val mSwitchCameraHandler = {
        // 0 为前置摄像头，仅前置时镜像
        if (mCameraLoader.getCurCameraPosition() == 0) {
            mPixelBufferRender.setRotation(getRotation(mCameraLoader.getCameraOrientation()), true, false)
        } else {
            // After either branch the switch guard is cleared, so a later switchCamera call is
            // accepted again.
            mPixelBufferRender.setRotation(getRotation(mCameraLoader.getCameraOrientation()), false, false)
        }
        mIsSwitchCamera = false
    }

    fun getBitmapListener(): SCPixelBufferListener {
        return mPixelBufferListener
    }

    fun getCurCameraPosition(): Int {
        return mCameraLoader.getCurCameraPosition()
    }

    /**
     * The mirror choice is honoured only for the front camera (position 0); the back camera is
     * always drawn unmirrored.
     */
    fun controlMirror(isOpen: Boolean) {
        if (mCameraLoader.getCurCameraPosition() == 0) {
            mPixelBufferRender.setRotation(getRotation(mCameraLoader.getCameraOrientation()), isOpen, false)
        } else {
            mPixelBufferRender.setRotation(getRotation(mCameraLoader.getCameraOrientation()), false, false)
        }
    }

    /**
     * This is set on the caller's thread and cleared only by mSwitchCameraHandler, so repeated
     * taps during a switch are dropped.
     */
    private var mIsSwitchCamera = false
    fun switchCamera() {
        if (mIsSwitchCamera) {
            return
        }

        mCurState = CAMERA_SWITCH
        mIsSwitchCamera = true
        // mIsCameraOn becomes true after a switch even if the camera had been paused.
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mCameraLoader.switchCamera(mSwitchCameraHandler)
            mIsCameraOn = true
            Logger.d("TAG: SCCameraPreviewView  switchCamera")
        })
    }

    /**
     * Same as the no-argument switch, but targets an explicit position instead of toggling.
     */
    fun switchCamera(position: Int) {
        if (mIsSwitchCamera) {
            return
        }
        mCurState = CAMERA_SWITCH
        mIsSwitchCamera = true
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mCameraLoader.switchCamera(position, mSwitchCameraHandler)
            mIsCameraOn = true
            Logger.d("TAG: SCCameraPreviewView  switchCamera position: $position")
        })
    }

    /**
     * Reapplies the rotation and mirror for the current camera and also clears the switch guard.
     */
    fun refreshCameraMirror() {
        mSwitchCameraHandler()
    }

    /**
     * Start and restart run identical steps; only the recorded state differs, and it chooses
     * onCameraOpenSuccess or onRestartSuccess.
     */
    fun startCamera() {
        mCurState = CAMERA_START
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPixelBuffer.onStart()
            mCameraLoader.onResume(mOption.mCameraSize.size.width, mOption.mCameraSize.size.height)
            mIsCameraOn = true
            mPixelBufferListener.onRequestBitmap()
            Logger.d("TAG: SCCameraPreviewView  startCamera")
        })
    }

    /**
     * Only pauses the camera; unlike stopCamera, the camera is not released and the pixel buffer
     * keeps running.
     */
    fun pauseCamera() {
        mCurState = CAMERA_PAUSE
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mCameraLoader.onPause()
            mIsCameraOn = false
            mPixelBufferListener.stopCamera()
            Logger.d("TAG: SCCameraPreviewView  pauseCamera")
        })
    }

    fun restartCamera() {
        mCurState = CAMERA_RESTART
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPixelBuffer.onStart()
            mCameraLoader.onResume(mOption.mCameraSize.size.width, mOption.mCameraSize.size.height)
            mIsCameraOn = true
            mPixelBufferListener.onRequestBitmap()
            Logger.d("TAG: SCCameraPreviewView  reStartCamera")
        })
    }

    /**
     * Releases the camera, stops the pixel buffer and clears the render's FPS data, so restarting
     * needs the full startCamera or restartCamera path.
     */
    fun stopCamera() {
        mCurState = CAMERA_STOP
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mCameraLoader.onPause()
            mCameraLoader.onReleaseCamera()
            mPixelBuffer.onStop()
            mPixelBufferRender.resetFpsData()
            mIsCameraOn = false
            mPixelBufferListener.onRequestBitmap()
            mPixelBufferListener.stopCamera()
            Logger.d("TAG: SCCameraPreviewView  stopCamera")
        })
    }

    fun switchFilter(filterType: SCCustomFilterDefine) {
        mFilterGroups.switchFilterWithType(filterType)
        Logger.d("TAG: SCCameraPreviewView  switchFilter: $filterType")
    }

    /**
     * The flag changes only inside posted tasks, so right after a start or stop call this still
     * returns the old value.
     */
    fun isCameraOn(): Boolean {
        return mIsCameraOn
    }

    fun getFilterGroup(): SCFilterGroup {
        return mFilterGroups
    }

    // 帧率累加值与计数
    private var avgFPSPerTenSecond = 0
    /**
     * Number of samples in the current batch of five.
     */
    private var count = 0
    // 低于8帧提示
    private val lowestFpsPerSecond = 8

    // 提示
    private var tipDialog: SingleButtonDialog? = null

    /**
     * Frame rates are summed in batches of five, and a dialog appears only if the sum is below 40.
     * For example, 7, 8, 7, 8 and 9 sum to 39 and trigger it, while a sum of 40 does not. Samples
     * taken while the teacher's video is muted are skipped entirely and do not count toward a
     * batch.
     */
    override fun curProcessFPS(fps: Int) {
        if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == true) {
            return  // 老师视频关闭时不处理
        }
        avgFPSPerTenSecond += fps
        count++
        if (count == 5) {
            count = 0
            // 校验5次平均帧率是否低于最低帧率
            if (avgFPSPerTenSecond < lowestFpsPerSecond * 5 && tipDialog == null) {
                Logger.d("SCPreviewView Low FPS ${avgFPSPerTenSecond / 5}")
                // This cast requires the context to be the live broadcast activity.
                var activity = context as SCLiveBroadCastActivity
                tipDialog = SingleButtonDialog(
                        activity,
                        "提示",
                        "当前设备较为卡顿，建议您关闭摄像头授课",
                        "知道了", false
                ) {
                    // 提示框回调后重置
                    tipDialog = null
                }
            }
            // The sum resets after every batch, even when a dialog is already showing and none is
            // created.
            avgFPSPerTenSecond = 0
        }
    }

    /**
     * These state codes are only stored in mCurState and compared in the loader success callbacks.
     */
    companion object {
        /**
         * 状态常量
         */
        private const val CAMERA_START: Int = 0x00
        private const val CAMERA_PAUSE: Int = 0x01
        private const val CAMERA_RESTART: Int = 0x02
        private const val CAMERA_STOP: Int = 0x03
        private const val CAMERA_SWITCH: Int = 0x04
    }
}
