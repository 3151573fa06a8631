/*
 * A view that hosts a GPU camera preview, which the owner opens with setupCamera and shuts with
 * closeCamera. setupCamera builds the camera manager, points it at the layout's texture view,
 * registers it as a lifecycle observer of the hosting BaseActivity, and schedules the camera to
 * open after a delay. closeCamera cancels that pending open before closing the camera. The hosting
 * context must be a BaseActivity.
 */
package com.dalvator.teacher.modules.mine.device

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.homework.camera.GpuCameraManager
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GLTextureView

class TestCameraLayout : RelativeLayout {

    private var cameraManager: GpuCameraManager? = null

    /**
     * Bound to the main looper, so the delayed open runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept as a single instance so removeCallbacks in closeCamera can find and cancel the posted
     * open.
     */
    private val openRunnable = Runnable { openSmallCamera() }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_device_setting_video, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_device_setting_video, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_device_setting_video, this)
    }

    fun setupCamera() {
        cameraManager = GpuCameraManager(context as BaseActivity)
        cameraManager?.setRenderView(context, findViewById<GLTextureView>(R.id.cameraView))
        cameraManager?.lifecycleOwner = context as BaseActivity
        (context as BaseActivity).lifecycle.addObserver(cameraManager!!)
        //延迟500毫秒后在主线程打开相机
        // Opens the camera on the main thread 500 ms later.
        mainHandler.postDelayed(openRunnable, 500)
    }

    private fun openSmallCamera() {
        // Skips opening if the activity began finishing during the delay.
        if ((context as BaseActivity).isFinishing) {
            return
        }
        cameraManager?.openSmallCamera()
    }

    fun closeCamera() {
        // Cancelling first means a close within 500 ms of setup stops the camera from opening
        // afterwards.
        mainHandler.removeCallbacks(openRunnable)
        cameraManager?.closeCamera()
    }

}
