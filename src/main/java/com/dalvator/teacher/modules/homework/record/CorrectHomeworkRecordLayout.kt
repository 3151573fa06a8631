/*
 * Hosts homework-correction recording: it hands callbacks to a CorrectHomeworkRecordController,
 * asks for audio and camera permissions, toggles recording and builds each video frame from its
 * child views. fragmentContainer, recordStatusChangeFunc and progressNotifyFunc must be assigned
 * before setup runs, because setup reads these lateinit properties. getCollectFrameComponents
 * returns a RawVideoFrame made either of the camera bitmap alone or of the drawing layout, avatar
 * layout and camera parts, each placed by a Rect. outSize is the target size for full-frame parts;
 * setOrientation and recordOrStop change it. The controller is released when the view is detached.
 */
package com.dalvator.teacher.modules.homework.record

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ToastUtils
import com.dalvator.mediakit.video.FrameComponent
import com.dalvator.mediakit.video.RawVideoFrame
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.mlayout.HTeacherAvatarsLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GLTextureView
import com.yanzhenjie.permission.AndPermission

class CorrectHomeworkRecordLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Holds the recording state and does the recording work; this layout only forwards calls to it
     * and supplies frames to it.
     */
    private val mRecordController: CorrectHomeworkRecordController = CorrectHomeworkRecordController()
    private var currentOrientation = Configuration.ORIENTATION_PORTRAIT
    var gpuCameraPreviewRender: GLTextureView? = null
    var mVideoLayout: HTeacherAvatarsLayout? = null
    lateinit var fragmentContainer: Fragment
    lateinit var recordStatusChangeFunc: (status: Boolean) -> Unit
    lateinit var progressNotifyFunc: (currentProgress: String?) -> Unit

    /**
     * Default portrait output size of 540 wide by 960 high.
     */
    private var outSize = Size(540,960)

    /**
     * progressNotifyFunc is handed over before the view is registered with the controller. The
     * isRecording observer is bound to the fragment's lifecycle, so status callbacks stop once
     * that fragment is destroyed.
     */
    fun setup() {
        mRecordController.progressNotifyFunc = progressNotifyFunc
        mRecordController.isRecording.observe(fragmentContainer, Observer {
            recordStatusChangeFunc(it)
        })
        mRecordController.setRecordView(this)
        // Posting moves the permission request to the main queue, after setup returns; the cast
        // fails if the view's context is not an Activity. Nothing runs on grant.
        post {
            AndPermission.with(context as Activity)
                    .runtime()
                    .permission(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                    )
                    .onDenied {
                        ToastUtils.showToast("没有权限无法录制哦~")
                    }
                    .onGranted {

                    }.start()
        }
    }

    /**
     * A null isRecording value counts as not recording, so the first call starts recording.
     */
    fun recordOrStop() {
        if (mRecordController.isRecording.value == true) {
            mRecordController.stop()
        } else {
            // The controller's computed size replaces whatever setOrientation set, and frames
            // captured during this recording use it.
            outSize = mRecordController.calRecorderSize()
            mRecordController.start()
        }
    }

    /**
     * Only ORIENTATION_LANDSCAPE gives 960x540; any other value falls back to portrait 540x960.
     */
    fun setOrientation(orientation: Int) {
        currentOrientation = orientation
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            outSize = Size(960, 540)
        } else {
            outSize = Size(540, 960)
        }
    }

    fun previewVideo() {
        mRecordController.previewVideo(context!!)
    }

    fun recordAgain() {
        mRecordController.recordAgain()
    }

    fun resetRecord() {
        mRecordController.resetRecord()
    }

    /**
     * Covers the whole drawing layout from its origin, or an empty rect before layout has run.
     */
    private fun drawLayoutRect(): Rect {
        val width = findViewById<SCDrawLayout>(R.id.picEditLayout).width
        val height = findViewById<SCDrawLayout>(R.id.picEditLayout).height
        return Rect(0, 0,  width,height)
    }

    /**
     * Maps the camera view into this layout's coordinates: its own position plus mVideoLayout's
     * origin plus a 3dp inset. With mVideoLayout.left 100, 3dp at 9px and camera left 0 and right
     * 200, the result spans 109 to 309. It throws if the camera is set but mVideoLayout is null.
     */
    private fun cameraRect(): Rect {
        gpuCameraPreviewRender?.run {
            if(!gpuCameraPreviewRender!!.isVisible())return Rect(0, 0, 0, 0)
            val leftDis = mVideoLayout!!.left + DisplayUtils.dp2px(this@CorrectHomeworkRecordLayout.context,3f)
            val topDis = mVideoLayout!!.top + DisplayUtils.dp2px(this@CorrectHomeworkRecordLayout.context,3f)
            val left = gpuCameraPreviewRender!!.left + leftDis
            val right = gpuCameraPreviewRender!!.right + leftDis
            val top = gpuCameraPreviewRender!!.top + topDis
            val bottom = gpuCameraPreviewRender!!.bottom + topDis
            return Rect(left, top, right,bottom)
        }
        return Rect(0, 0, 0, 0)
    }

    /**
     * Bounds in the parent's coordinates, or an empty rect when the layout is null or hidden.
     */
    private fun videoLayoutRect(): Rect {
        mVideoLayout?.run {
            if(!isVisible())return Rect(0, 0, 0, 0)
            val left = mVideoLayout!!.left
            val right = mVideoLayout!!.right
            val top = mVideoLayout!!.top
            val bottom = mVideoLayout!!.bottom
            return Rect(left, top, right,bottom)
        }
        return Rect(0, 0, 0, 0)

    }

    fun getCollectFrameComponents(): RawVideoFrame {
        // A full-width camera preview is recorded on its own
        if(mVideoLayout != null && mVideoLayout!!.isVisible() && gpuCameraPreviewRender != null && gpuCameraPreviewRender!!.isVisible()){
            // When the camera preview is full width, its bitmap fills the whole output rect and
            // the drawing layout is left out.
            if(gpuCameraPreviewRender!!.layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && gpuCameraPreviewRender!!.bitmap!= null){
                val bitmapCamera = gpuCameraPreviewRender!!.bitmap
                val bitmapRect = Rect(0, 0, outSize.width, outSize.height)
                val cameraFrameComponent = FrameComponent(bitmapCamera,bitmapRect)
                return RawVideoFrame(arrayListOf(cameraFrameComponent))
            }
        }
        // Otherwise the drawing layout is always the first component and is scaled to the full
        // output size.
        var drawLayoutBitmap = findViewById<SCDrawLayout>(R.id.picEditLayout).getContentBitmap(drawLayoutRect())
        val bitmapRect = Rect(0, 0, outSize.width, outSize.height)
        val editFrameComponent = FrameComponent(drawLayoutBitmap, bitmapRect)
        var cameraFrameComponent: FrameComponent? = null
        var videoLayoutFrameComponent: FrameComponent? = null
        // getBitmapByVideoLayout runs twice here; after the first render, each call returns a new
        // copy of the cached snapshot.
        if (mVideoLayout != null && mVideoLayout!!.isVisible() && mVideoLayout!!.width > 0 && mVideoLayout!!.height > 0 && getBitmapByVideoLayout() != null) {
            videoLayoutFrameComponent = FrameComponent(getBitmapByVideoLayout()!!, videoLayoutRect())
            // The camera part is added only when the avatar layout part exists.
            if (gpuCameraPreviewRender != null && gpuCameraPreviewRender!!.isVisible() && gpuCameraPreviewRender!!.width > 0 && gpuCameraPreviewRender!!.height > 0) {
                if (gpuCameraPreviewRender!!.bitmap != null) {
                    cameraFrameComponent = FrameComponent(gpuCameraPreviewRender!!.bitmap, cameraRect())
                }
            }
        }

        // Components are added in a fixed order: drawing layout, then avatar layout, then camera.
        val frameComponentList = arrayListOf<FrameComponent>()
        frameComponentList.add(editFrameComponent)
        videoLayoutFrameComponent?.run {
            frameComponentList.add(this)
        }
        cameraFrameComponent?.run {
            frameComponentList.add(this)
        }
        return RawVideoFrame(frameComponentList)
    }

    fun saveToAlbum() {
        mRecordController.saveToAlbum()
    }

    fun getRecordVideoCount(): Int {
        return mRecordController.getRecordVideoCount()
    }

    /**
     * Caches the first render of mVideoLayout; it is never cleared here, so later frames reuse
     * that snapshot.
     */
    var mVideoLayoutBitmap: Bitmap? = null
    private fun getBitmapByVideoLayout(): Bitmap? {
        if (mVideoLayout != null && mVideoLayout!!.width > 0 && mVideoLayout!!.height > 0 && mVideoLayout!!.isVisible()) {
            // Each call allocates a mutable RGB_565 copy, so callers never share the cached
            // bitmap.
            var bitmap = mVideoLayoutBitmap?.let {
                it.copy(Bitmap.Config.RGB_565, true)
            }
            if (bitmap != null)
                return bitmap
            bitmap = Bitmap.createBitmap(mVideoLayout!!.width, mVideoLayout!!.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            // RGB_565 has no alpha, so white is painted first; transparent parts of the view then
            // come out white instead of the new bitmap's black.
            canvas.drawColor(Color.WHITE)
            mVideoLayout!!.draw(canvas)
            mVideoLayoutBitmap = bitmap
            return bitmap
        }
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the controller; the controller is not recreated if the view is attached again.
        mRecordController.release()
    }

    /**
     * Null until the controller posts a value.
     */
    fun isRecording(): Boolean? {
        return mRecordController.isRecording.value
    }


}
