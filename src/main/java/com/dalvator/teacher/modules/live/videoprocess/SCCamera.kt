/*
 * Drives one camera2 device as a preview-frame source. onResume opens the camera chosen by
 * mCameraFacing, CameraDeviceCallback starts a capture session once the device opens, and
 * CaptureStateCallback starts a repeating 15 fps request into a single-image YUV ImageReader. Each
 * frame becomes NV21 bytes and goes to the base class's onPreviewFrame. The public calls and these
 * callbacks share mCameraOn and the device, session and reader fields. onPause, switchCamera and
 * onReleaseCamera close everything and fire mOnCameraPauseSuccess. A finished or failed start runs
 * the pending switch handler after 200 ms.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.util.Range
import android.util.Size
import android.view.Surface
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.core.base.BaseActivity

/**
 * mType selects which video-process handler receives the camera device callbacks and the delayed
 * switch-handler posts.
 */
internal class SCCamera(
    private val activity: BaseActivity,
    private val mType: SCVideoProcessIndexType
) : SCCameraLoader() {

    companion object {
        const val TAG = "SCCamera"
        private const val PREVIEW_WIDTH = 640
        private const val PREVIEW_HEIGHT = 480
    }

    private val mCameraManager by lazy {
        activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * Set in onOpened and cleared by releaseCamera, or by a disconnect or error of the device.
     */
    private var mCameraDevice: CameraDevice? = null

    private var mCaptureSession: CameraCaptureSession? = null
    private var mImageReader: ImageReader? = null
    /**
     * Last size passed to onResume, used unchanged as the ImageReader output size.
     */
    private var mViewWidth = 0
    private var mViewHeight = 0

    /**
     * Completion callback of the last switchCamera, posted after each session start or failure.
     * Nothing resets it, and before the first switch it is null, so these posts then do nothing.
     */
    private var mSwitchCameraHandler: (() -> Unit)? = null
    /**
     * True from the open request until onPause. onOpened checks it so that a device arriving after
     * a pause gets closed.
     */
    private var mCameraOn = false
    private var mCameraFacing = CameraCharacteristics.LENS_FACING_BACK

    override fun onResume(width: Int, height: Int) {
        mViewWidth = width
        mViewHeight = height
        // When the camera is already running only the stored size is refreshed, and the open
        // session keeps its old size.
        if (mCameraOn) {
            return
        }
        setupCamera()
    }

    override fun getCameraOrientation(): Int {
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay

        val rotation = display.rotation
        val degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // A back sensor at 90 with the display at ROTATION_90 gives (90-90+360)%360 = 0. A front
        // sensor at 270 with the same rotation gives (270+90)%360 = 0. The +360 keeps the back
        // result non-negative. If no camera matches or the orientation is missing, 0 is returned.
        var result = 0
        getCameraId(mCameraFacing)?.let {
            mCameraManager.getCameraCharacteristics(it)
                .get(CameraCharacteristics.SENSOR_ORIENTATION)?.let { orientation ->
                    result = if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        (orientation + degrees) % 360
                    } else {
                        (orientation - degrees + 360) % 360
                    }
                }
        }
        return result
    }

    override fun initCameraPosition(position: Int) {
        // Only records the facing, which takes effect at the next setupCamera.
        mCameraFacing = if (position == 0) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
    }

    override fun onPause() {
        // A repeated pause does nothing. The flag is cleared before release so that a late
        // onOpened closes its device.
        if (!mCameraOn) {
            return
        }
        mCameraOn = false
        releaseCamera()
    }

    override fun onReleaseCamera() {
        // Unlike onPause, this leaves mCameraOn as it is.
        releaseCamera()
    }

    @Throws(CameraAccessException::class)
    override fun hasMultipleCamera(): Boolean {
        // Counts every camera id, whatever its facing.
        return mCameraManager.cameraIdList.size > 1
    }

    override fun getCurCameraPosition(): Int {
        // 0 for front and 1 for any other facing, the same coding initCameraPosition reads.
        return if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) 0 else 1
    }

    override fun switchCamera(position: Int, completionHandler: () -> Unit) {
        // The requested side is already active, so the handler runs at once and the camera is not
        // restarted.
        if ((if (position == 0) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK) == mCameraFacing) {
            completionHandler.invoke()
            return
        }
        switchCamera(completionHandler)
    }

    override fun switchCamera(completionHandler: () -> Unit) {
        // While the camera is off the handler is never called.
        if (!mCameraOn) {
            return
        }
        mCameraFacing = when (mCameraFacing) {
            CameraCharacteristics.LENS_FACING_BACK -> CameraCharacteristics.LENS_FACING_FRONT
            CameraCharacteristics.LENS_FACING_FRONT -> CameraCharacteristics.LENS_FACING_BACK
            else -> {
                completionHandler.invoke()
                return
            }
        }
        mSwitchCameraHandler = completionHandler
        // Release fires mOnCameraPauseSuccess; the handler itself runs later from the session
        // callbacks.
        releaseCamera()
        setupCamera()
    }

    private fun setupCamera() {
        // With no camera of this facing nothing is opened and mCameraOn is left unchanged.
        getCameraId(mCameraFacing)?.let {
            try {
                // Device callbacks arrive on the video-process handler for mType.
                mCameraManager.openCamera(
                    it,
                    CameraDeviceCallback(),
                    SCVideoProcessContext.videoProcessHandler(mType)
                )
            } catch (e: CameraAccessException) {
                Logger.d("SCCamera Failed to open camera")
                SCVideoProcessContext.postInVideoProcessHandlerDelay(mType, Runnable {
                    mSwitchCameraHandler?.invoke();
                }, 200)
            }
            // Also reached after a caught open failure, so a later onPause still releases.
            mCameraOn = true
        }
    }

    private fun releaseCamera() {
        // Each field may already be null. The pause callback fires on every call, including during
        // a switch and from onReleaseCamera.
        mImageReader?.close()
        mCameraDevice?.close()
        mCaptureSession?.close()
        mImageReader = null
        mCameraDevice = null
        mCaptureSession = null
        mOnCameraPauseSuccess?.invoke();
    }

    private fun getCameraId(facing: Int): String? {
        val cameraIdList = mCameraManager.cameraIdList
        for (id in cameraIdList) {
            val cameraCharacteristics = mCameraManager.getCameraCharacteristics(id)
            val cameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
            if (cameraFacing != null && cameraFacing == facing) {
                return id
            }
        }
        return null
    }

    private inner class CameraDeviceCallback : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            // This is called when the camera is open
            if (!mCameraOn) {
                camera.close()
                return
            }
            mCameraDevice = camera
            startCaptureSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            // Only the device is dropped. mCameraOn, the reader and any session stay as they are,
            // and no switch handler runs.
            camera.close()
            mCameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            mCameraDevice = null
        }
    }

    private fun startCaptureSession() {
        val outputSize = getOutputSize()
        val imageReader =
            ImageReader.newInstance(outputSize.width, outputSize.height, ImageFormat.YUV_420_888, 1)
        val readerListener =
            ImageReader.OnImageAvailableListener { imageReader ->
                val image: Image? = imageReader?.acquireNextImage()
                image?.let {
                    // The safe call skips the NV21 conversion entirely when no preview listener is
                    // set. Width, height and timestamp come from the Image itself.
                    onPreviewFrame?.invoke(generateNV21Data(image), image.width, image.height, image.timestamp)
                    image.close()
                }
            }

        // A null handler ties the listener to the calling thread's looper, here the thread running
        // onOpened.
        imageReader.setOnImageAvailableListener(readerListener, null)
        mImageReader = imageReader

        try {
            // The null handler also delivers the session callbacks on this same thread.
            mCameraDevice?.createCaptureSession(
                listOf(imageReader.surface),
                CaptureStateCallback(),
                null
            )
        } catch (e: CameraAccessException) {
            Logger.d("SCCamera Failed to start camera session")
            SCVideoProcessContext.postInVideoProcessHandlerDelay(mType, Runnable {
                mSwitchCameraHandler?.invoke();
            }, 200)
        }
    }

    private fun getOutputSize(): Size {
        // Takes the view size as given rather than choosing from the sizes the camera reports.
        return Size(mViewWidth, mViewHeight)
    }

    /**
     * Describes the state of the active capture session.
     */
    private inner class CaptureStateCallback : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            // The device may have been released before configuration finished, and then the
            // session is not stored.
            val cameraDevice = mCameraDevice ?: return

            mCaptureSession = session

            // Preview template with continuous autofocus and a fixed 15–15 fps target range,
            // writing only to the reader surface.
            val captureRequestBuilder = cameraDevice.createCaptureRequest(
                CameraDevice.TEMPLATE_PREVIEW
            ).apply {
                set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(15, 15))
                // Requires mImageReader to still be set; only releaseCamera closes and clears it.
                addTarget(mImageReader!!.surface)
            }

            try {
                session.setRepeatingRequest(
                    captureRequestBuilder.build(),
                    /* listener= */ null,
                    /* handler= */ null
                )

                // On success the position (0 front, 1 back) is reported, and the switch handler
                // runs 200 ms later.
                mOnCameraResumeSuccess?.invoke(getCurCameraPosition());
                SCVideoProcessContext.postInVideoProcessHandlerDelay(mType, Runnable {
                    mSwitchCameraHandler?.invoke();
                }, 200);
            } catch (e: CameraAccessException) {
                // Both access and state failures log and still post the switch handler, so a
                // waiting switch is completed.
                Logger.d("SCCamera, Failed to start camera preview because it couldn't access camera.")
                SCVideoProcessContext.postInVideoProcessHandlerDelay(mType, Runnable {
                    mSwitchCameraHandler?.invoke();
                }, 200);
            } catch (e: IllegalStateException) {
                Logger.d("SCCamera, Failed to start camera preview.")
                SCVideoProcessContext.postInVideoProcessHandlerDelay(mType, Runnable {
                    mSwitchCameraHandler?.invoke();
                }, 200);
            }
        }

        /**
         * A configure failure also runs the switch handler.
         */
        override fun onConfigureFailed(session: CameraCaptureSession) {
            // mCaptureSession is only assigned in onConfigured, so it is not set here.
            Logger.d("SCCamera, Failed to configure capture session.")
            SCVideoProcessContext.postInVideoProcessHandlerDelay(mType, Runnable {
                mSwitchCameraHandler?.invoke();
            }, 200);
        }
    }
}
