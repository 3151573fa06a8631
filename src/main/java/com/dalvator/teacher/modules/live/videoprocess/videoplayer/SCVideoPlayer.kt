/*
 * Plays a local media file inside a layout by decoding video through SCVideoReader, drawing each
 * frame into an off-screen SCPixelBuffer and showing the result in an SCPreviewView, while any
 * audio track is played through SCRealTimeManager audio mixing. Raw frames reach
 * mOnVideoDataHandler, go to mPixelBufferListener, and come back as bitmaps in newBitmapComing,
 * which can push RGBA bytes to the real-time manager and then preview the bitmap. replaceWithPath
 * must run before the playback controls, because it fills mVideoPath and mAudioPath and every
 * control branches on whether those are empty. Once mVideoFileError is set, controls skip the
 * reader and the audio-mixing callbacks are reported outward in place of reader events.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import co.wuji.rtc.video.WujiVideoFrame

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.videoprocess.SCCameraByteDataListener
import com.dalvator.teacher.modules.live.videoprocess.SCPixelBuffer
import com.dalvator.teacher.modules.live.videoprocess.SCPixelBufferListener
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessContext
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessIndexType
import com.dalvator.teacher.modules.live.videoprocess.extra.SCPreviewCustomRender
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilter
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRender
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRotation
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewScaleType
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewView
import com.dalvator.teacher.utils.FileUtils

import io.agora.rtc.video.AgoraVideoFrame

import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

class SCVideoPlayer : RelativeLayout, SCCameraByteDataListener, SCVideoReaderInterface {
    /**
     * Built with getContext() during property initialization; each constructor gives it an id, and
     * initView adds it to this layout.
     */
    private val mPreViewView: SCPreviewView = SCPreviewView(getContext())
    private val mPreViewRender: SCPreviewCustomRender = SCPreviewCustomRender()
    val mVideoExtractor = SCVideoExtractor()

    /**
     * Nullable only until initView assigns it, which every constructor calls.
     */
    private var mPixelBuffer: SCPixelBuffer? = null
    var mVideoReader: SCVideoReader = SCVideoReader()
    val mPixelBufferRender: SCPreviewRender = SCPreviewRender()
    val mPixelBufferListener: SCPixelBufferListener = SCPixelBufferListener()
    /**
     * Receives the reader events forwarded below and the audio-only events from the onXxxAudioPlay
     * methods.
     */
    private var mVideoReaderListener: SCVideoReaderInterface? = null
    var mRealTimeManager: SCRealTimeManager? = null

    private var mHasVideo = true
    private var mHasAudio = true
    /**
     * Kept as returned by getAudioMixingDuration and divided by 1000 when reported.
     */
    private var mAudioDuration = 0
    /**
     * An empty string means no video source; every control tests this before touching the reader.
     */
    var mVideoPath = ""
    var mAudioPath = ""
    /**
     * Set by onOpenFileError and cleared by onOpenFileSuccess; while true, the reader is skipped
     * and audio callbacks become the reported events.
     */
    private var mVideoFileError = false
    /**
     * When false, newBitmapComing skips the pixel copy and only previews.
     */
    var mNeedPushToAgora = true

    private val mProcessType = SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPreview

    /**
     * The default 352x288 has an aspect of 352/288, which equals the 1.2222222222222223 factor
     * used by the frame handlers.
     */
    var mImageWidth = 352
    var mImageHeight = 288
    var mCurRatio = mImageWidth.toDouble() / mImageHeight.toDouble()

    /**
     * All three constructors do the same steps: set the preview id, inflate the layout into this
     * view, then wire everything in initView.
     */
    constructor(context: Context) : super(context) {
        mPreViewView.id = R.id.sc_video_player_texture_preview
        LayoutInflater.from(getContext()).inflate(R.layout.activity_camera_test, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mPreViewView.id = R.id.sc_video_player_texture_preview
        LayoutInflater.from(getContext()).inflate(R.layout.activity_camera_test, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mPreViewView.id = R.id.sc_video_player_texture_preview
        LayoutInflater.from(getContext()).inflate(R.layout.activity_camera_test, this)
        initView()
    }

    /**
     * Passed to the reader in initView. When the frame size changes, the ratio is divided by the
     * 352/288 aspect, so a 640x360 frame gives 1.7778 / 1.2222 ≈ 1.4545. The raw bytes then go to
     * the pixel buffer listener, and onRequestBitmap asks for a rendered bitmap.
     */
    private val mOnVideoDataHandler = {w:Int, h:Int, timeStamp: Long, buf: ByteArray ->
        if (mImageWidth != w || mImageHeight != h) {
            mImageWidth = w
            mImageHeight = h
            mCurRatio = mImageWidth.toDouble() / (mImageHeight.toDouble() * 1.2222222222222223)
        }

        mPixelBufferListener.updateFrame(buf, w, h)
        mPixelBufferListener.onRequestBitmap()
    }

    /**
     * Used for inserted custom images. It applies the same ratio rule but gives a ready bitmap
     * straight to the pixel-buffer render, skipping updateFrame.
     */
    private val mOnCustomFrameHandler = {w:Int, h:Int, bitmap: Bitmap ->
        if (mImageWidth != w || mImageHeight != h) {
            mImageWidth = w
            mImageHeight = h
            mCurRatio = mImageWidth.toDouble() / (mImageHeight.toDouble() * 1.2222222222222223)
        }
        mPixelBufferRender.setImageBitmap(bitmap, false)

        mPixelBufferListener.onRequestBitmap()
    }

    /**
     * The reader is initialized before setupPixelBuffer posts work to its handler. The 840x480
     * buffer uses center-inside, so the whole frame fits, while the on-screen preview crops to
     * fill the view.
     */
    private fun initView() {
        mVideoReader.init(this, mOnVideoDataHandler)
        mPixelBuffer = SCPixelBuffer(840, 480)
        mPixelBufferRender.setRotation(SCPreviewRotation.SCPreviewRotationNormal, false, false)
        mPixelBufferRender.setScaleType(SCPreviewScaleType.SCPreviewScaleTypeCenterInside)
        mPixelBuffer?.setRenderer(mPixelBufferRender)
        // The elvis branch cannot fire, because mPixelBuffer was assigned two lines earlier.
        mPixelBufferListener.onInitialize(mPixelBuffer ?: throw NullPointerException())
        mPixelBufferListener.addListener(WeakReference(this))
        mPreViewRender.setScaleType(SCPreviewScaleType.SCPreviewScaleTypeCrop)
        mPreViewView.setRender(mPreViewRender)
        this.addView(mPreViewView)

        setupPixelBuffer()
        setupPreview()
    }

    /**
     * The pixel buffer starts on the reader's handler, the same place that queued reader work
     * runs.
     */
    private fun setupPixelBuffer() {
        mVideoReader.postProcessInVideoReaderHandler(Runnable {
            mPixelBuffer?.onStart()
        })
    }

    /**
     * The preview starts and draws its first frame on the video-process handler for this type;
     * previewImage later posts its redraws to the same handler.
     */
    private fun setupPreview() {
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPreViewView.onStart()
            mPreViewView.requestRenderSync()
            Logger.d("TAG: SCCameraPreviewView  SetupPreview")
        })
    }

    fun setVideoReaderInterfaceListener(listener : SCVideoReaderInterface) {
        mVideoReaderListener = listener
    }

    /**
     * Swaps the filter only on a change of state, so repeated calls with the same flag keep the
     * current overlay and its bitmap. The ratio is captured here, and updateBitmap refreshes it
     * later.
     */
    fun switchIsNeedPlayCamera(isNeed: Boolean) {
        if (isNeed && (mPixelBufferRender.getFilter() !is SCVideoPlayerOverlayFilter)) {
            val filter = SCVideoPlayerOverlayFilter()
            filter.setCameraRatio(mCurRatio.toFloat())
            mPixelBufferRender.setFilter(filter)
        } else if (!isNeed && mPixelBufferRender.getFilter() is SCVideoPlayerOverlayFilter){
            val filter = GPUImageFilter()
            mPixelBufferRender.setFilter(filter)
        }
    }

    /**
     * Does nothing unless the overlay filter is active; a null bitmap is passed through to the
     * filter as is.
     */
    fun updateBitmap(bitmap: Bitmap?) {
        if (mPixelBufferRender.getFilter() is SCVideoPlayerOverlayFilter) {
            (mPixelBufferRender.getFilter() as SCVideoPlayerOverlayFilter)!!.setCameraRatio(mCurRatio.toFloat())
            (mPixelBufferRender.getFilter() as SCVideoPlayerOverlayFilter)!!.setBitmap(bitmap)
        }
    }

    /**
     * The reader shows the images for duration at position, and the frames arrive through
     * mOnCustomFrameHandler.
     */
    fun insertCustomFrame(images:ArrayList<String>, duration: Int,  position: SCVideoReaderCustomFramePosition) {
        mVideoReader.insertCustomVideoImage(images, duration, position, mOnCustomFrameHandler)
    }

    /**
     * Resolves the source in three phases: it stops current playback, asks the extractor which
     * tracks the file has, then either uses the file directly, reuses a cached extracted mp3, or
     * extracts a new one. The outcome reaches the caller through success, progress or failure.
     */
    fun replaceWithPath(path: String, success: (Boolean, Boolean) -> Unit, progress: (Float) -> Unit, failure: () -> Unit) {
        Logger.d("SCVideoPlayer, replaceWithPath == : $path");
        val file = File(path)
        val fileName = file.name;
        val startIndex = 0
        // The file name must contain a '.'; the stem is the text before the first dot, so
        // "clip.v2.mp4" gives "clip".
        val endIndex = fileName.indexOf(".");
        val nameStr = fileName.subSequence(startIndex, endIndex);
        // 转成<file> <MutableList>
         var fileList = FileUtils.getLiveVideoPlayDir("video").listFiles()
                 .toList().filter {
                     it.name.contains(nameStr)
                     } .toMutableList()
        // Candidates for a cached audio file: files in the play directory whose name contains the
        // stem and whose path contains lcy_audio_file.mp3.
        var list = fileList.filter { it.path.contains("lcy_audio_file.mp3") }
                       .toMutableList()
        // This must run before the paths are cleared, because stopPlay uses them to decide what to
        // stop.
        stopPlay()
        mVideoPath = ""
        mAudioPath = ""
        // Runs after a successful extraction; it points the reader at the video if one was found,
        // then reports success.
        var completion: (Boolean, Boolean) -> Unit = { hV, hA ->
            Logger.d("SCVideoPlayer, replaceWithPath extract success == : $path");
            if (mVideoPath.isNotEmpty()) {
                mVideoReader.replaceVideoPath(mVideoPath)
            }
            success(hV, hA)

        }

        // Writes to "<stem>_lcy_audio_file.mp3" in the play directory and sets mAudioPath before
        // extracting. Any old copy is deleted first, and on failure the partial file is deleted
        // before failure runs.
        var extractFile: () -> Unit = {
            Logger.d("SCVideoPlayer, replaceWithPath extract == : $path");
            val audioFile = File(FileUtils.getLiveVideoPlayDir("video"), "${nameStr}_lcy_audio_file.mp3")
            mAudioPath = audioFile.path
            if (audioFile.exists()) {
                Logger.d("===========delete old file")
                audioFile.delete()
            }
            var failCompletion:() -> Unit = {
                Logger.d("SCVideoPlayer, replaceWithPath extract failed == : $path");
                audioFile.delete()
                failure()
            }
            mVideoExtractor.extractFile(path, mAudioPath, completion, progress, failCompletion)
        }

        // Decides the sources from the probe. With video and audio, the audio comes from a cached
        // or newly extracted mp3. With audio only, the file itself is mixed. With video only, the
        // reader plays it and no audio path is set.
        var checkCompletion: (Boolean, Boolean) -> Unit = {  hasVideo, hasAudio ->
            if (!hasVideo && !hasAudio) {
                failure()
            }
            mHasVideo = hasVideo
            mHasAudio = hasAudio


            if (mHasVideo) {
                mVideoPath = path
                Logger.d("SCVideoPlayer, replaceWithPath check hasVideo == : $path");
            }
            if (mHasAudio) {
                if (mHasVideo) {
                    if (list.size > 0) {
                        mAudioPath = list[0].path
                        // A cached mp3 is reused only if the extractor accepts it for this video;
                        // otherwise it is extracted again.
                        if (mVideoExtractor.checkAudioFileAvailable(mVideoPath, mAudioPath)) {
                            mVideoReader.replaceVideoPath(mVideoPath)
                            success(mHasAudio, mHasVideo)
                        } else {
                            extractFile()
                        }
                    } else {
                        extractFile()
                    }
                } else {
                    // With audio only, the reader gets no path, so startPlay takes the
                    // audio-mixing branch.
                    mAudioPath = path
                    success(mHasAudio, mHasVideo)
                }
                Logger.d("SCVideoPlayer, replaceWithPath check hasAudio == : $mAudioPath");
            } else {
                mVideoReader.replaceVideoPath(mVideoPath)
                success(mHasAudio, mHasVideo)
            }
        }

        mVideoExtractor.checkVideoFile(path, checkCompletion)
    }

    /**
     * Video takes priority; with video, audio mixing starts later, when the reader calls
     * onStartPlay.
     */
    fun startPlay() {
        if (mVideoPath.isNotEmpty()) {
            mVideoReader.startReader()
        } else if (mAudioPath.isNotEmpty()) {
            mRealTimeManager?.startAudioMixing(mAudioPath)
        }
    }

    /**
     * Pause, resume and stop act on the reader and the mixer independently, so both tracks move
     * together.
     */
    fun pausePlay() {
        if (mVideoPath.isNotEmpty() && !mVideoFileError) {
            mVideoReader.pauseReader()
        }
        if (mAudioPath.isNotEmpty()) {
            mRealTimeManager?.pauseAudioMixing()
        }
    }

    fun resumePlay() {
        if (mVideoPath.isNotEmpty() && !mVideoFileError) {
            mVideoReader.resumeReader()
        }
        if (mAudioPath.isNotEmpty()) {
            mRealTimeManager?.resumeAudioMixing()
        }
    }

    /**
     * If the video failed, restarting falls back to starting the audio mixing from the beginning.
     */
    fun restartPlay() {
        if (mVideoPath.isNotEmpty() && !mVideoFileError) {
            mVideoReader.reStartReader()
        } else if (mAudioPath.isNotEmpty()) {
            mRealTimeManager?.startAudioMixing(mAudioPath)
        }
    }

    fun stopPlay() {
        if (mVideoPath.isNotEmpty() && !mVideoFileError) {
            mVideoReader.stopReader()
        }
        if (mAudioPath.isNotEmpty()) {
            mRealTimeManager?.stopAudioMixing()
        }
    }

    /**
     * The reader gets the value unchanged, while the mixer gets it times 1000 (5 becomes 5000).
     * The mixer is then resumed, so seeking also restarts paused audio.
     */
    fun seekToTime(timeStamp: Int) {
        if (mVideoPath.isNotEmpty() && !mVideoFileError) {
            mVideoReader.seekToTime(timeStamp)
        }
        if (mAudioPath.isNotEmpty()) {
            mRealTimeManager?.seekToTime(timeStamp * 1000)
            mRealTimeManager?.resumeAudioMixing()
        }
    }

    fun release() {
        mVideoReader.release()
        mRealTimeManager?.stopAudioMixing()
    }

    /**
     * Both frame objects share the same byte array and use stride = width for RGBA rows. The frame
     * time is the wall clock at push time, not the passed timestamp.
     */
    private fun pushVideoToAgora(width: Int, height: Int, buf: ByteArray, timestamp: Long) {
        val curTime = System.currentTimeMillis()
        val agFrame = AgoraVideoFrame()
        agFrame.stride = width
        agFrame.height = height
        agFrame.format = AgoraVideoFrame.FORMAT_RGBA
        agFrame.buf = buf
        agFrame.timeStamp = curTime

        val wFrame = WujiVideoFrame()
        wFrame.stride = width
        wFrame.height = height
        wFrame.format = AgoraVideoFrame.FORMAT_RGBA
        wFrame.buf = buf
        wFrame.timeStamp = curTime

        mRealTimeManager?.pushExternalViewSource(agFrame, wFrame)
    }

    /**
     * The preview render gets the bitmap right away, but the draw is posted to the video-process
     * handler where the preview was started.
     */
    private fun previewImage(width: Int, height: Int, bitmap: Bitmap) {
        mPreViewRender.newBitmapComing(width, height, bitmap, 0)
        SCVideoProcessContext.postInVideoProcessHandler(mProcessType, Runnable {
            mPreViewView.requestRenderSync()
        })
    }

    /**
     * The buffer size is bitmap width × height × 4 bytes of RGBA, so 840x480 needs 1,612,800
     * bytes. Any exception from copying or pushing is caught, so the preview still gets the frame.
     */
    override fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        if (bitmap == null) {return}
        try {
            if (mNeedPushToAgora) {
                val size = bitmap.width * bitmap.height * 4
                val bytes = ByteArray(size)
                val mBuf = ByteBuffer.wrap(bytes)
                bitmap.copyPixelsToBuffer(mBuf)
                pushVideoToAgora(width, height, bytes, timestamp)
            }
        } catch (e: Exception) {
        }
        previewImage(width, height, bitmap)
    }


    /**
     * *****************************************************************
     *********************  VideoPlayInterface  ************************
     * ****************************************************************
     */

    fun onStartAudioPlay() {
        // These audio-mixing events are reported only when there is no video or the video failed,
        // so the outer listener never gets both reader and mixer events. The duration is divided
        // by 1000, so 183000 becomes 183.
        if (mVideoPath.isEmpty() || mVideoFileError) {
            mAudioDuration = mRealTimeManager!!.getAudioMixingDuration()
            mVideoReaderListener?.onOpenFileSuccess(mAudioPath, mAudioDuration / 1000)
            mVideoReaderListener?.onPlaySuccess(mAudioPath)
        }
    }

    fun onPauseAudioPlay() {
        if (mVideoPath.isEmpty() || mVideoFileError) {
            mVideoReaderListener?.onPauseSuccess(mAudioPath)
        }
    }

    fun onErrorToPlay() {
        if (mVideoPath.isEmpty() || mVideoFileError) {
            mVideoReaderListener?.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeFileError, mAudioPath)
        }
    }

    fun onCompletionAudioPlay() {
        if (mVideoPath.isEmpty() || mVideoFileError) {
            mVideoReaderListener?.onPlayCompletion(mAudioPath)
        }
    }

    fun onCheckAudioDuration() {
        if (mVideoPath.isEmpty() || mVideoFileError) {
            // The position is divided by 1000, matching the seconds value that the reader's
            // onCurPlayTimeStamp forwards.
            val timeStamp = mRealTimeManager!!.getAudioMixingPosition()
            mVideoReaderListener?.onCurPlayTimeStamp(timeStamp / 1000)
        }
    }

    /**
     * Audio mixing starts when the reader reports its start, so sound begins with the first video
     * frames.
     */
    override fun onStartPlay() {
        if (mAudioPath.isNotEmpty()) {
            Logger.d("SCVideoPlayer, onStartPlay startAudioMixing" + mAudioPath)
            mRealTimeManager?.startAudioMixing(mAudioPath)
        }
        mVideoReaderListener?.onStartPlay()
    }

    override fun onCurPlayTimeStamp(timeStamp: Int) {
        mVideoReaderListener?.onCurPlayTimeStamp(timeStamp)
    }

    override fun onMediaCodecError() {
        mVideoReaderListener?.onMediaCodecError()
    }

    /**
     * A failed video still plays its audio track, and the error flag makes the later controls and
     * callbacks treat the player as audio-only.
     */
    override fun onOpenFileError(reason: SCVideoReaderErrorType, filePath: String?) {
        mVideoFileError = true
        if (mAudioPath.isNotEmpty()) {
            Logger.d("SCVideoPlayer, onStartPlay startAudioMixing" + mAudioPath)
            mRealTimeManager?.startAudioMixing(mAudioPath)
        }
        mVideoReaderListener?.onOpenFileError(reason, filePath)
    }

    override fun onOpenFileSuccess(filePath: String?, duration: Int) {
        mVideoFileError = false
        mVideoReaderListener?.onOpenFileSuccess(filePath, duration)
    }

    override fun onPauseSuccess(filePath: String?) {
        mVideoReaderListener?.onPauseSuccess(filePath)
    }

    override fun onPlayCompletion(filePath: String?) {
        mVideoReaderListener?.onPlayCompletion(filePath)
    }

    override fun onPlayStopSuccess(filePath: String?) {
        mVideoReaderListener?.onPlayStopSuccess(filePath)
    }

    override fun onPlaySuccess(filePath: String?) {
        mVideoReaderListener?.onPlaySuccess(filePath)
    }

     override fun onCheckSync(timeStamp: Long) {
        if (mAudioPath.isNotEmpty()) {
            // Reseeks the mixer to 100 behind the reader's timestamp to keep audio aligned, so
            // 5300 becomes 5200.
            mRealTimeManager?.seekToTime(timeStamp.toInt() - 100)
        }
        mVideoReaderListener?.onCheckSync(timeStamp)
    }

     override fun onSeekToTime(timeStamp: Int, filePath: String?) {
        mVideoReaderListener?.onSeekToTime(timeStamp, filePath)
    }

    override fun onCameraStop() {
        super.onCameraStop()
    }

}
