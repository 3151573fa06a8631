/*
 * Shows a front-camera CameraX preview in a TextureView, tracked by cameraStatus as off, a 150dp
 * square window, or filling its parent. Each open call resizes the view, sets the status and
 * rebinds the preview with an aspect ratio fitting that status. As a lifecycle observer it unbinds
 * on stop and rebinds on start when a mode is open. lifecycleOwner and cameraRenderView must be
 * assigned before any call that binds.
 */
package com.dalvator.teacher.modules.homework.camera

import android.graphics.Matrix
import android.util.DisplayMetrics
import android.util.Rational
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.utils.SizeUtils

class CameraManager: LifecycleObserver {

    /**
     * Reading either before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    lateinit var cameraRenderView: TextureView

    /**
     * This persists across onStop, so onStart can rebind the same mode.
     */
    var cameraStatus: CameraStatus =
        CameraStatus.NO_CAMERA


    /*
    方法
     */
    fun closeCamera() {

        // Returns early when nothing was opened, so the status stays NO_CAMERA.
        if (cameraStatus == CameraStatus.NO_CAMERA) {
            return
        }
        CameraX.unbindAll()
        cameraStatus =
            CameraStatus.NO_CAMERA
    }

    fun openSmallCamera() {
        if (cameraStatus ==
            CameraStatus.SMALL_CAMERA
        ) {
            return
        }
        if (cameraStatus ==
            CameraStatus.FULL_CAMERA
        ) {
            // Switching from full to small drops the existing binding before a new preview is
            // bound.
            CameraX.unbindAll()
        }
        // Both sides become 150dp in pixels, matching the 1:1 aspect ratio that bindCameraUseCases
        // picks for the small mode.
        cameraRenderView.adjustHeight(SizeUtils.dp2px(150F))
        cameraRenderView.adjustWidth(SizeUtils.dp2px(150F))
        // The status is set before binding because bindCameraUseCases chooses the aspect ratio
        // from it.
        cameraStatus =
            CameraStatus.SMALL_CAMERA
        bindCameraUseCases()
    }

    fun openFullCamera() {
        if (cameraStatus ==
            CameraStatus.FULL_CAMERA
        ) {
            return
        }
        if (cameraStatus ==
            CameraStatus.SMALL_CAMERA
        ) {
            CameraX.unbindAll()
        }
        val params = cameraRenderView.layoutParams
        params.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        cameraRenderView.layoutParams = params
        cameraStatus =
            CameraStatus.FULL_CAMERA
        bindCameraUseCases()
    }

    private fun bindCameraUseCases() {
        // getRealMetrics includes system bars, so on a 1080x2340 display the full-screen ratio is
        // 1080:2340.
        val metrics = DisplayMetrics().also {
            cameraRenderView.display.getRealMetrics(
                it
            )
        }
        val aspectRatio =
            if (cameraStatus ==
                CameraStatus.SMALL_CAMERA)
                Rational(1, 1) else Rational(
                metrics.widthPixels,
                metrics.heightPixels
            )
        val viewFinderConfig = PreviewConfig.Builder()
            .apply {
                setTargetAspectRatio(aspectRatio)
                setTargetRotation(cameraRenderView.display.rotation)
                setLensFacing(CameraX.LensFacing.FRONT)
            }.build()
        val preview =
            AutoFitPreviewBuilder.build(
                viewFinderConfig,
                cameraRenderView
            ).apply {
                // On each new output, the view is re-added at index 0, which places it behind its
                // siblings. It then receives the output's SurfaceTexture and a counter-rotation.
                setOnPreviewOutputUpdateListener {
                    val parent =
                        cameraRenderView.parent as ViewGroup
                    parent.removeView(cameraRenderView)
                    parent.addView(cameraRenderView, 0)
                    cameraRenderView.surfaceTexture = it.surfaceTexture
                    updateTransform()
                }
            }
        // This ties the preview's start and stop to lifecycleOwner's lifecycle.
        CameraX.bindToLifecycle(lifecycleOwner, preview)
    }

    private fun updateTransform() {
        val matrix = Matrix()
        val centerX = cameraRenderView.width / 2f
        val centerY = cameraRenderView.height / 2f
        val rotationDegrees =
            when (cameraRenderView.display.rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> return
            }
        // Rotates opposite to the display, about the view centre. For example, at ROTATION_90 the
        // image turns -90 degrees.
        matrix.postRotate(-rotationDegrees.toFloat(), centerX, centerY)
        cameraRenderView.setTransform(matrix)
    }

    /*
    生命周期
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (cameraStatus !=
            CameraStatus.NO_CAMERA
        ) {
            bindCameraUseCases()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Leaves cameraStatus unchanged so that onStart can restore the same mode.
        CameraX.unbindAll()
    }

}
