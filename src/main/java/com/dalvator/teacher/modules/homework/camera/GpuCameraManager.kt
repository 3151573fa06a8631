/*
 * Streams camera frames through CameraX image analysis into a GPUImage filter chain drawn on a
 * GLTextureView, and tracks whether the camera is off, small or full. setRenderView must run
 * first, because it creates gpuImage and the filter group that the analyzer and the orientation
 * code use; lifecycleOwner must also be set before any switchCamera call binds a use case. Opening
 * or switching posts a runnable to the main looper that picks a lens and binds an ImageAnalysis
 * use case. Its analyzer converts each frame to NV21 and hands it to gpuImage, and the runnable
 * recomputes rotation half a second later. Lifecycle callbacks unbind on stop and rebind on start
 * when a camera mode was active.
 */
package com.dalvator.teacher.modules.homework.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.Surface

import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageAnalysisConfig
import androidx.camera.core.ImageProxy
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.dalvator.common.extensions.switch
import com.dalvator.teacher.modules.live.videoprocess.SCFilterGroup
import com.dalvator.teacher.modules.live.videoprocess.generateNV21Data
import com.dalvator.teacher.modules.live.videoprocess.filters.SCBeautyFilter
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.filters.SCLiveCustomFilters
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GLTextureView
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GPUImage
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.Rotation

class GpuCameraManager(val activity: FragmentActivity): LifecycleObserver {

    private lateinit var cameraRenderView: GLTextureView
    private lateinit var gpuImage: GPUImage
    private var mFilterGroups: SCFilterGroup? = null

    /**
     * Mode checked by the open and close methods to skip redundant work; NO_CAMERA means nothing
     * is bound. onStop unbinds without resetting it, so onStart can tell whether to rebind.
     */
    var cameraStatus: CameraStatus = CameraStatus.NO_CAMERA
    /**
     * Lens used for the next bind; switchCamera overwrites it, and the flip and orientation code
     * read it.
     */
    var mCurrentCameraDirection = CameraX.LensFacing.FRONT

    lateinit var lifecycleOwner: LifecycleOwner

    private val mCameraManager by lazy { activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager }

    /**
     * Builds the filter group with the beauty filter added before the custom filters, installs it
     * on gpuImage and applies the current orientation. This must run before any frame arrives or
     * orientation update, since both use gpuImage.
     */
    fun setRenderView(context: Context, cameraRender: GLTextureView) {
        this.cameraRenderView = cameraRender
        gpuImage = GPUImage(context)
        gpuImage.setGLTextureView(this.cameraRenderView)
        mFilterGroups = SCFilterGroup(context)
        val beautyFilter = SCBeautyFilter(context)
        mFilterGroups?.addFilter(beautyFilter)
        val filters = SCLiveCustomFilters(context)
        mFilterGroups?.addFilter(filters)
        gpuImage.setFilter(mFilterGroups!!)
        // continuous rendering
        cameraRenderView.setRenderMode(1)
        updateScreenOrientation()
    }

    fun switchFilter(filterType: SCCustomFilterDefine) {
        mFilterGroups?.switchFilterWithType(filterType)
    }

    /**
     * Flips vertically only for the front camera in natural orientation (rotation 0); any other
     * display rotation flips horizontally instead. For example, back camera in landscape gives
     * flipHorizontal true and flipVertical false.
     */
    fun updateScreenOrientation() {
        val rotation = activity.windowManager.defaultDisplay.rotation
        var flipHorizontal = false
        val flipVertical = rotation == Surface.ROTATION_0 && mCurrentCameraDirection == CameraX.LensFacing.FRONT
        if (rotation != Surface.ROTATION_0) {
            flipHorizontal = true
        }
        gpuImage.setRotation(getRotation(getCameraOrientation()), flipHorizontal, flipVertical)
    }

    /**
     * Returns early when already closed, so repeated calls do nothing.
     */
    fun closeCamera() {
        if (cameraStatus == CameraStatus.NO_CAMERA) {
            return
        }
        CameraX.unbindAll()
        cameraStatus = CameraStatus.NO_CAMERA
    }

    /**
     * From NO_CAMERA this binds the current lens; from FULL_CAMERA only the status changes,
     * because the camera is already bound. The bind is posted, so the status is set before it
     * actually happens.
     */
    fun openSmallCamera() {
        if (cameraStatus == CameraStatus.SMALL_CAMERA) {
            return
        }
        if (cameraStatus == CameraStatus.NO_CAMERA) {
            switchCamera(mCurrentCameraDirection)
        }

        cameraStatus = CameraStatus.SMALL_CAMERA
    }

    fun openFullCamera() {
        if (cameraStatus == CameraStatus.FULL_CAMERA) {
            return
        }

        if (cameraStatus == CameraStatus.NO_CAMERA) {
            switchCamera(mCurrentCameraDirection)
        }

        cameraStatus = CameraStatus.FULL_CAMERA
    }

    // 切换摄像头，参数为空的时候切换前后摄像头
    fun switchCamera(lensFacing: CameraX.LensFacing? = null, delay: Long = 0, onComplete: (() -> Unit)? = null) {
        // Unbinds at once, but the rebind waits for the posted runnable, so nothing is bound in
        // between; delay postpones only the rebind.
        CameraX.unbindAll()
        val runnable = Runnable {

            // A null argument toggles the lens, e.g. FRONT becomes BACK; otherwise the given lens
            // is used.
            mCurrentCameraDirection = if (lensFacing == null) {
                if (mCurrentCameraDirection == CameraX.LensFacing.FRONT) {
                    CameraX.LensFacing.BACK
                } else {
                    CameraX.LensFacing.FRONT
                }
            } else {
                lensFacing
            }
            val analyzerConfig = ImageAnalysisConfig.Builder().apply {
                setLensFacing(mCurrentCameraDirection)
                // Keeps only the newest image when analysis falls behind, dropping older ones.
                setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE)

            }.build()

            // Build the image analysis use case and instantiate our analyzer
            val analyzerUseCase = ImageAnalysis(analyzerConfig).apply {
                setAnalyzer(LuminosityAnalyzer())
            }
            CameraX.bindToLifecycle(lifecycleOwner, analyzerUseCase)
            // Orientation is recomputed 500 ms after binding, while onComplete runs right after
            // the bind without waiting for it.
            Handler(Looper.getMainLooper()).postDelayed({
                updateScreenOrientation()
            }, 500)
            onComplete?.invoke()
        }

        if (delay > 0) {
            Handler(Looper.getMainLooper()).postDelayed(runnable, delay)
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Rebinds, after a 500 ms delay, only if a small or full camera was active before the
        // stop.
        if (cameraStatus != CameraStatus.NO_CAMERA) switchCamera(mCurrentCameraDirection, 500)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // cameraStatus is left unchanged here so onStart knows to rebind.
        CameraX.unbindAll()
    }

    /**
     * Combines display rotation with sensor orientation. For example, a front sensor at 270 with
     * display at 90 gives (270+90)%360 = 0, and a back sensor at 90 with display at 90 gives
     * (90-90+360)%360 = 0. It returns 0 when no matching camera or sensor orientation is found.
     */
    private fun getCameraOrientation(): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            else -> degrees = 0
        }
        // getCameraId is queried with the Camera2 front or back constant, depending on
        // mCurrentCameraDirection.
        val cameraId = getCameraId(switch(mCurrentCameraDirection == CameraX.LensFacing.FRONT,
                CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK))
        cameraId?.let{
            val result = mCameraManager.getCameraCharacteristics(it).get(
                    CameraCharacteristics.SENSOR_ORIENTATION)
            result?.let {
                return if (mCurrentCameraDirection == CameraX.LensFacing.FRONT) (it + degrees) % 360 else (it - degrees + 360) % 360
            }
        }
        return 0
    }

    /**
     * Returns the first id whose LENS_FACING equals lensFacing, or null when none does; ids
     * without that value are skipped.
     */
    private fun getCameraId(lensFacing: Int): String? {
        val ids: Array<String> = mCameraManager.cameraIdList
        for (id in ids) {
            val cameraLensFacing = mCameraManager.getCameraCharacteristics(id).get(
                    CameraCharacteristics.LENS_FACING)
            cameraLensFacing?.let {
                if (it == lensFacing) {
                    return id
                }
            }
        }
        return null
    }

    /**
     * Only exactly 90, 180 and 270 map to rotations; 0 and any other value give NORMAL.
     */
    private fun getRotation(orientation: Int): Rotation {
        return when (orientation) {
            90 -> Rotation.ROTATION_90
            180 -> Rotation.ROTATION_180
            270 -> Rotation.ROTATION_270
            else -> Rotation.NORMAL
        }
    }

    private inner class LuminosityAnalyzer : ImageAnalysis.Analyzer {

        override fun analyze(image: ImageProxy, rotationDegrees: Int) {
            // Converts the frame to NV21 bytes and passes them with the frame size to gpuImage as
            // the next preview frame.
            val data = image.image?.generateNV21Data()
            gpuImage.updatePreviewFrame(data, image.width, image.height)
        }
    }
}
