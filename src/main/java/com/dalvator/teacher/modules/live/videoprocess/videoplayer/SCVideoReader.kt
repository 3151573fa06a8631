/*
 * Decodes the video track of a local file with MediaCodec into an ImageReader surface and hands
 * each decoded frame, converted by generateNV21Data, to a preview callback, while reporting open,
 * play, pause, seek, completion and error events to registered SCVideoReaderInterface listeners. A
 * Timer ticks once per frame period and, by state, posts work to a dedicated HandlerThread: feed
 * one sample and release one decoded buffer, re-send the last frame while paused, or show inserted
 * asset images instead of video. The ImageReader listener also runs on that thread, and frame
 * conversion and callbacks are posted to the SCVideoProcessContext handler. A one-permit semaphore
 * limits delivery to one frame at a time. The expected order is init, replaceVideoPath,
 * startReader, then pause, resume, seek or stop, and finally release.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.panels.shape.SCAssetsUtils
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessContext
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessIndexType
import com.dalvator.teacher.modules.live.videoprocess.generateNV21Data

import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore

/**
 * Holds the decoder, extractor, timer and reader thread for one file at a time; replaceVideoPath
 * tears down the previous file before opening the next.
 */
class SCVideoReader {
    companion object {
        const val TAG = "SCVideoReader"
        const val MSG_READE = 1
        const val MSG_PAUSE = 2
    }

    private var mVideoMimeType: String? = null
    internal var mVideoPath: String? = null
    /**
     * Whole seconds, truncated: a track duration of 90_500_000 µs becomes 90.
     */
    private var mVideoDuration = 0 // sec

    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mFrameRate = 0
    /**
     * Despite the name this is milliseconds per frame, 1000 / frame rate: 25 fps gives 40. It is
     * the timer period and is also passed as the dequeue timeout in readFrame.
     */
    private var mPerFrameSecond = 0f

    private var mMediaCodec: MediaCodec? = null
    /**
     * Runs on mVideoReaderThread; every decode, seek and re-send step is posted here, so they
     * never run at the same time as each other.
     */
    var mVideoReaderHandler: Handler? = null
    private var mVideoReaderThread: HandlerThread? = null
    private var mBufferInfo: MediaCodec.BufferInfo? = null
    internal var mVideoReaderState =
        SCVideoReaderStateType.SCVideoReaderStateTypeUnknown
    /**
     * Replaced, not reused, by startReader, because a cancelled Timer accepts no new tasks.
     */
    private var mTimer: Timer = Timer()
    /**
     * Set only by setupVideoSource; stop, seekToTime and reStartReader touch it, so they assume a
     * file was opened first.
     */
    private lateinit var mMediaExtractor: MediaExtractor
    internal var mVideoReaderListner: ArrayList<SCVideoReaderInterface> = ArrayList()
    private var mImageReader: ImageReader? = null
    private var mVideoFormat: MediaFormat? = null

    //custom image insert
    private var mCustomImages: ArrayList<String>? = null
    /**
     * Compared against mInsertCurIndex, so it counts roughly one-second steps of the Begin insert,
     * not milliseconds.
     */
    private var mInsertDuration = 0 // images duration
    internal var mIsNeedInsertCustomImages = false
    private var mInsertPosition = SCVideoReaderCustomFramePosition.SCVideoReaderCustomFramePositionBegin
    private var mLastCustomInsertTimeStamp = 0L
    /**
     * Starts at -1 so the first increment in readCustomFrame selects image 0.
     */
    private var mInsertCurIndex = -1
    private var mCurCustomBitmap: Bitmap? = null

    /**
     * One permit shared by onImageAvailable, readCustomFrame, sendLastFrame and
     * sendLastCustomFrame; whoever takes it releases it in the posted runnable, and stop takes it
     * to close the ImageReader while no frame is being converted.
     */
    private val mSemaphore = Semaphore(1)
    private var mIsFirstFrame = true

    /**
     * Set by a seek so the next frame near the seek target is reported once through onCheckSync.
     */
    internal var mIsNeedCheckSync = false //定时校验播放状态
    /**
     * Milliseconds, unlike the seconds passed to seekToTime.
     */
    internal var mSeekTimeStamp = 0
    internal var mLastTimeStamp = 0L // sec
    internal var mOnPreviewFrame: ((width: Int, height: Int, timeUs: Long, bytes: ByteArray) -> Unit)? = null
    private var mOnCustomFrame: ((width: Int, height: Int, bitmap: Bitmap) -> Unit)? = null

    /**
     * Kept so a paused reader can keep sending the same picture on each timer tick.
     */
    internal var mLastFrame: ByteArray? = null

    /**
     * Repeated calls register any new listener and replace the preview callback, but the thread is
     * created only once until release clears it.
     */
    fun init(videoReaderInterface: SCVideoReaderInterface, onPreviewFrame: (width: Int, height: Int, timeUs: Long, bytes: ByteArray) -> Unit) {
        Logger.d("SCVideoReader init == ")
        if (!mVideoReaderListner.contains(videoReaderInterface)) {
            mVideoReaderListner.add(videoReaderInterface)
        }
        mOnPreviewFrame = onPreviewFrame

        if (mVideoReaderThread != null) {
            return
        }

        mVideoReaderThread = HandlerThread("com.dalvator.videoReader")
        mVideoReaderThread?.start()
        // The looper is available right after start(), so the Handler can be built at once.
        mVideoReaderHandler = Handler(mVideoReaderThread?.looper!!)
    }

    fun setVideoReaderInterface(videoReaderInterface: SCVideoReaderInterface) {
        if (!mVideoReaderListner.contains(videoReaderInterface)) {
            mVideoReaderListner.add(videoReaderInterface)
        }
    }

    /**
     * stop only clears state when a codec exists; the new path is set afterwards so stop does not
     * wipe it.
     */
    fun replaceVideoPath(path: String) {
        Logger.d("SCVideoReader replaceVideoPath == $path")
        stop()
        mVideoPath = path
        setupVideoSource()
    }

    fun insertCustomVideoImage(images: ArrayList<String>, duration: Int, position: SCVideoReaderCustomFramePosition, onCustomFrameHandler: (width: Int, height: Int, bitmap: Bitmap) -> Unit) {
        mCustomImages = images
        mInsertDuration = duration
        mInsertPosition = position
        mIsNeedInsertCustomImages = true
        mOnCustomFrame = onCustomFrameHandler
    }

    fun postProcessInVideoReaderHandler(runnable: Runnable) {
        SCVideoProcessContext.postInVideoProcessHandler(SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPixelBuffer, runnable)
    }

    /**
     * Each failure reports onOpenFileError with its own error type and releases what was created
     * so far; on success the codec exists but is not configured until startReader.
     */
    private fun setupVideoSource() {
        Logger.d("SCVideoReader setupVideoSource == $mVideoPath")
        if (mVideoPath == null) {
            Logger.d("SCVideoReader setupVideoSource videoPath is null == $mVideoPath")
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeFileError, mVideoPath)
            }
            return
        }

        val videoFile = File(mVideoPath!!)
        if (!videoFile.exists()) {
            Logger.d("SCVideoReader setupVideoSource videoFile is not exist == $mVideoPath")
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeFileError, mVideoPath)
            }
            return
        }

        mMediaExtractor = MediaExtractor()
        try {
            mMediaExtractor.setDataSource(mVideoPath!!)
        } catch (e: IOException) {
            Logger.d("SCVideoReader setupVideoSource: set data source failed == $mVideoPath")
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeFileError, mVideoPath)
            }
            mMediaExtractor.release()
            return
        }
        val trackCount = mMediaExtractor.trackCount
        // Picks the first track whose MIME contains "video"; audio and other tracks are never
        // selected, so readSampleData reads only this track.
        for (index in 0 until trackCount) {
            val trackFormat = mMediaExtractor.getTrackFormat(index)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            if (mime!!.contains("video")) {
                mMediaExtractor.selectTrack(index)
                mVideoFormat = trackFormat
                break
            }
        }

        if (mVideoFormat == null) {
            // 文件无视频流
            Logger.d("SCVideoReader setupVideoSource: file no video track == $mVideoPath")
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeNotFoundVideoTrack, mVideoPath)
            }
            mMediaExtractor.release()
            return
        }

        try {
            mFrameRate = mVideoFormat!!.getInteger(MediaFormat.KEY_FRAME_RATE)
            mVideoMimeType = mVideoFormat!!.getString(MediaFormat.KEY_MIME)
            // KEY_DURATION is in microseconds, so dividing twice by 1000 yields seconds.
            mVideoDuration = (mVideoFormat!!.getLong(MediaFormat.KEY_DURATION) / 1000 / 1000).toInt()
            mVideoWidth = mVideoFormat!!.getInteger(MediaFormat.KEY_WIDTH)
            mVideoHeight = mVideoFormat!!.getInteger(MediaFormat.KEY_HEIGHT)
            mPerFrameSecond = 1000f / mFrameRate
        } catch (e: Exception) {
            Logger.d("SCVideoReader, MediaFormat error, cannot get property key values")
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeMediaFormatError, mVideoPath)
            }
            mMediaExtractor.release()
            return
        }

        // Two images at most; the decoder renders into this surface, and onImageAvailable drops
        // frames when the previous one is still being processed.
        mImageReader = ImageReader.newInstance(
                mVideoFormat!!.getInteger(MediaFormat.KEY_WIDTH),
                mVideoFormat!!.getInteger(MediaFormat.KEY_HEIGHT),
                ImageFormat.YUV_420_888, /* num of buffer addr*/2)
        if (mImageReader == null) {
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeReaderError, mVideoPath)
            }
            Logger.d("SCVideoReader setupVideoSource: image reader init failed== $mVideoPath")
            mMediaExtractor.release()
            return
        }
        // Needs init to have created mVideoReaderThread; the listener fires on that thread.
        mImageReader?.setOnImageAvailableListener(mOnImageAvailableListener, Handler(mVideoReaderThread!!.looper))

        mMediaCodec = createCodec()
        if (mMediaCodec == null) {
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeCannotFindCodec, mVideoPath)
            }
            Logger.d("SCVideoReader setupVideoSource: decode create failed== $mVideoPath")
            mMediaExtractor.release()
            mImageReader?.close()
            mImageReader = null
            return
        }
        // The callback only reports codec errors to listeners; decoding is driven by readFrame.
        mMediaCodec?.setCallback(mOnMediaCodecCallback)
        mBufferInfo = MediaCodec.BufferInfo()
        for (listner in mVideoReaderListner) {
            Logger.d("SCVideoReader setupVideoSource: open file success== $mVideoPath")
            listner.onOpenFileSuccess(mVideoPath, mVideoDuration)
        }
    }

    /**
     * Returns null when no MIME was read or no decoder exists for it; setupVideoSource turns null
     * into SCVideoReaderErrorTypeCannotFindCodec.
     */
    private fun createCodec(): MediaCodec? {
        var codec: MediaCodec? = null
        if (mVideoMimeType == null) {
            return null
        }
        try {
            codec = MediaCodec.createDecoderByType(mVideoMimeType!!)
        } catch (e: Exception) {
            Logger.d("SCVideoReader : createDecoderByType failed : $mVideoMimeType")
        }
        return codec
    }

    /**
     * start Play
     */
    fun startReader() {
        // Starts only from Stop or Unknown; Pause is left through resumeReader and Completion
        // through reStartReader. The extractor keeps its current position here.
        if (mVideoReaderState == SCVideoReaderStateType.SCVideoReaderStateTypeStart) {
            return
        }

        if (mVideoReaderState != SCVideoReaderStateType.SCVideoReaderStateTypeStop &&
                mVideoReaderState != SCVideoReaderStateType.SCVideoReaderStateTypeUnknown) {
            return
        }

        mLastTimeStamp = 0
        mMediaCodec?.let {
            try {
                // reset brings the codec back to the uninitialized state so configure can be
                // called again after an earlier start.
                it.reset()
                // Changes the shared mVideoFormat object, so reStartReader later configures with
                // the same color format.
                mVideoFormat?.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                Logger.d("SCVideoReader startReader: config codec color format  == COLOR_FormatYUV420Flexible")
                it.configure(mVideoFormat, mImageReader!!.surface, null, 0)
                it.start()
                start()
                mIsFirstFrame = true
                // Any earlier timer is cancelled first so two timers never tick at once.
                mTimer.cancel()
                mTimer = Timer()
                // A TimerTask can be scheduled only once, so a fresh wrapper is created each time
                // and it delegates to the reusable mTimerTask. The period comes from
                // mPerFrameSecond; a period that rounds to 0 ms makes schedule throw, which is
                // caught below as a codec error.
                mTimer.schedule(object : TimerTask() {
                    override fun run() {
                        mTimerTask.run()
                    }
                }, 0, mPerFrameSecond.toLong())
                Logger.d("SCVideoReader startReader: start timer == $mVideoPath")
            } catch (e: Exception) {
                for (listner in mVideoReaderListner) {
                    listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeCodecError, mVideoPath)
                }
                Logger.d("SCVideoReader, start mediaCodec error : $e")
            }
        }
    }

    /**
     * Only the state changes; the timer keeps ticking and mTimerTask switches to re-sending the
     * last frame.
     */
    fun pauseReader() {
        if (mVideoReaderState == SCVideoReaderStateType.SCVideoReaderStateTypeStart) {
            Logger.d("SCVideoReader pauseReader: pause== $mVideoPath")
            mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypePause
            for (listner in mVideoReaderListner) {
                listner.onPauseSuccess(mVideoPath)
            }
        }
    }

    fun resumeReader() {
        if (mVideoReaderState == SCVideoReaderStateType.SCVideoReaderStateTypePause) {
            Logger.d("SCVideoReader resumeReader: resume== $mVideoPath")
            start()
        }
    }

    /**
     * Rewinds to the first sync sample and reconfigures the codec without creating a new timer,
     * relying on the one started by startReader still ticking.
     */
    fun reStartReader() {
        if (mVideoReaderState == SCVideoReaderStateType.SCVideoReaderStateTypeCompletion) {
            mMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            mLastTimeStamp = 0
            mMediaCodec?.let {
                try {
                    it.reset()
                    it.configure(mVideoFormat, mImageReader!!.surface, null, 0)
                    it.start()
                    start()
                    mIsFirstFrame = true
                    Logger.d("SCVideoReader reStartReader: restart== $mVideoPath")
                } catch (e: Exception) {
                    for (listner in mVideoReaderListner) {
                        listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeCodecError, mVideoPath)
                    }
                    Logger.d("SCVideoReader, reStartReader mediaCodec error : $e")
                }
            }
        }
    }

    /**
     * Only marks the state; the codec, extractor and timer stay alive, and mTimerTask posts
     * nothing in this state, so startReader can restart from here.
     */
    fun stopReader() {
        if (mVideoReaderState != SCVideoReaderStateType.SCVideoReaderStateTypeStop) {
            mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypeStop
            Logger.d("SCVideoReader stopReader: stop== $mVideoPath")
        }
    }

    /**
     * The state becomes Pause at once, so the timer re-sends the last frame instead of decoding
     * while the seek waits on the reader thread. The seek then sets Start and makes mLastTimeStamp
     * the seek second, so reporting resumes from there.
     */
    fun seekToTime(timestamp: Int) {
        mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypePause
        val runnable = Runnable {
            try {
                // Flushing discards samples already queued for the old position; a codec that is
                // not executing throws IllegalStateException, which is logged and ignored.
                mMediaCodec?.flush()
            } catch (e: IllegalStateException) {
                Logger.d("SCVideoReader seekToTime: flush codec error : $e")
            }
            // Seconds to microseconds: 12 becomes 12_000_000. SEEK_TO_CLOSEST_SYNC lands on a key
            // frame, so the first decoded frame can sit before or after the target.
            mMediaExtractor.seekTo(timestamp * 1000L * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypeStart
            for (listner in mVideoReaderListner) {
                listner.onSeekToTime(timestamp, mVideoPath)
            }
            mLastTimeStamp = timestamp.toLong()

            // Seconds to milliseconds, 12 becomes 12000, to compare with frame times in
            // onImageAvailable.
            mSeekTimeStamp = timestamp * 1000
            mIsNeedCheckSync = true

            Logger.d("SCVideoReader seekToTime: seek == $timestamp")
        }
        mVideoReaderHandler?.post(runnable)
    }

    /**
     * After this init can create a new thread; the timer is cancelled even when stop did nothing
     * because no codec existed.
     */
    fun release() {
        stop()
        mTimer.cancel()
        mVideoReaderThread?.quitSafely()
        mVideoReaderThread = null
        Logger.d("SCVideoReader release")
    }

    /**
     * Shared by startReader, resumeReader and reStartReader; the state becomes Start before
     * listeners are told, so the next timer tick already decodes.
     */
    private fun start() {
        mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypeStart
        for (listner in mVideoReaderListner) {
            listner.onPlaySuccess(mVideoPath)
        }
    }

    /**
     * Synchronized on the same lock as readFrame, so the codec is never released in the middle of
     * a dequeue or queue call. It does nothing unless a codec exists.
     */
    @Synchronized
    private fun stop() {
        if (mMediaCodec != null) {
            mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypeStop
            mTimer.cancel()
            mMediaCodec?.stop()
            mMediaCodec?.release()
            mMediaCodec = null
            mVideoFormat = null
            mMediaExtractor.release()
            mLastTimeStamp = 0
            mBufferInfo = null
            for (listner in mVideoReaderListner) {
                // Listeners get the path before it is cleared below.
                listner.onPlayStopSuccess(mVideoPath)
            }
            mVideoMimeType = null
            mVideoPath = null
            mVideoDuration = 0

            mVideoWidth = 0
            mVideoHeight = 0
            mFrameRate = 0
            mPerFrameSecond = 0f
            // Blocks until any frame being processed releases the permit, so the ImageReader and
            // its images are not closed under generateNV21Data.
            mSemaphore.acquire()
            mImageReader?.close()
            mImageReader = null
            mSemaphore.release()

            mLastFrame = null
            Logger.d("SCVideoReader stop")
        }
    }

    private val mOnMediaCodecCallback = object : MediaCodec.Callback() {
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        }

        override fun onOutputBufferAvailable(
                codec: MediaCodec,
                index: Int,
                info: MediaCodec.BufferInfo
        ) {
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            for (listner in mVideoReaderListner) {
                listner.onOpenFileError(SCVideoReaderErrorType.SCVideoReaderErrorTypeCodecError, mVideoPath)
            }
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        }
    }

    private val mOnImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader?) {
            // If a frame is still being processed, the newest image is taken and closed at once so
            // the two ImageReader slots do not fill up and stall the decoder.
            if (!mSemaphore.tryAcquire()) {
                reader?.acquireLatestImage()?.close()
                return
            }

            if (mIsFirstFrame) {
                mIsFirstFrame = false
                for (listner in mVideoReaderListner) {
                    listner.onStartPlay()
                }
                Logger.d("readFrame :  onImageAvailable, first video frame $mVideoPath")
            }

            // Conversion happens on the video-process handler; the permit taken above stays held
            // until that runnable finishes.
            postProcessInVideoReaderHandler(Runnable {
                val image = reader?.acquireLatestImage()
                if (image == null) {
                    mSemaphore.release()
                    return@Runnable
                }
                //检验播放状态
                if (mIsNeedCheckSync && Math.abs(image.timestamp / 1000 - mSeekTimeStamp) < 1000) {
                    mIsNeedCheckSync = false
                    for (listner in mVideoReaderListner) {
                        listner.onCheckSync(image.timestamp / 1000)
                    }
                }
                mLastFrame = generateNV21Data(image)

                // Reports only when the whole-second part moves forward by at least one: with
                // mLastTimeStamp 3, a frame at 4_200_000 reports 4. Frames behind mLastTimeStamp
                // report nothing, which is why seekToTime sets it to the seek second.
                if (image.timestamp / 1000 / 1000 - mLastTimeStamp >= 1) {
                    for (listner in mVideoReaderListner) {
                        listner.onCurPlayTimeStamp((image.timestamp / 1000 / 1000).toInt())
                    }
                    mLastTimeStamp = image.timestamp / 1000 / 1000
                }

                // The same buffer is kept in mLastFrame for paused re-sends.
                mOnPreviewFrame?.invoke(image.width, image.height, image.timestamp, mLastFrame!!)
                image.close()
                mSemaphore.release()
            })
        }
    }

    /**
     * Runs on the Timer thread each period and only posts work to the reader thread; in Stop,
     * Completion or Unknown it posts nothing.
     */
    private val mTimerTask = object : TimerTask() {
        override fun run() {
            if (mVideoReaderState == SCVideoReaderStateType.SCVideoReaderStateTypeStart) {
                if (mIsNeedInsertCustomImages) {
                    mVideoReaderHandler?.post {
                        readCustomFrame()
                    }
                } else {
                    mVideoReaderHandler?.post {
                        readFrame()
                    }
                }
            } else if (mVideoReaderState == SCVideoReaderStateType.SCVideoReaderStateTypePause) {
                if (mIsNeedInsertCustomImages) {
                    mVideoReaderHandler?.post {
                        sendLastCustomFrame()
                    }
                } else {
                    mVideoReaderHandler?.post {
                        sendLastFrame()
                    }
                }
            }
        }
    }

    /**
     * Begin mode walks through the images, advancing at most once per 1000 ms; once the list is
     * used up it repeats the last image, and when the index reaches mInsertDuration it clears the
     * insert state so the next tick decodes video again. With 3 images and duration 5, indexes 0
     * to 2 show each image, 3 to 5 repeat the third, and index 5 ends the insert after that frame
     * is sent. End mode loads the first image on every tick and never clears the insert.
     */
    internal fun readCustomFrame() {
        val filePath: String?
        var bitmap: Bitmap? = null

        if (mCustomImages == null || (mCustomImages?.size ?: 0) == 0) {
            return
        }

        if (!mSemaphore.tryAcquire()) {
            return
        }

        if (mInsertPosition == SCVideoReaderCustomFramePosition.SCVideoReaderCustomFramePositionEnd) {
            filePath = mCustomImages!!.first()
            bitmap = SCAssetsUtils.loadBitmapFromAssets(DalvaTorApplication.appContext, filePath)
        } else { // SCVideoReaderCustomFramePositionBegin
            val currentTime = System.currentTimeMillis()
            val dt = currentTime - mLastCustomInsertTimeStamp
            // mLastCustomInsertTimeStamp starts at 0, so the first tick always advances and shows
            // image 0 at once.
            if (dt >= 1000) {
                mInsertCurIndex++
                if (mInsertCurIndex >= mCustomImages!!.size) { // 如果自定义图片已经播完但仍需要播放下去， 使用最后一帧图片
                    // mCurCustomBitmap is nulled below when the insert ends, but this local keeps
                    // the bitmap for the last frame.
                    bitmap = mCurCustomBitmap
                    mLastCustomInsertTimeStamp = currentTime
                } else {
                    filePath = mCustomImages!![mInsertCurIndex]
                    bitmap = SCAssetsUtils.loadBitmapFromAssets(DalvaTorApplication.appContext, filePath)
                    mCurCustomBitmap = bitmap
                    mLastCustomInsertTimeStamp = currentTime
                }
                if (mInsertCurIndex >= mInsertDuration) { // 超过自定义插入帧的时间段
                    mIsNeedInsertCustomImages = false
                    mLastCustomInsertTimeStamp = 0
                    mCustomImages = null
                    mCurCustomBitmap = null
                    mInsertDuration = 0
                    mInsertCurIndex = -1
                }
            } else {
                bitmap = mCurCustomBitmap
            }
        }

        // Covers a failed asset load and End mode, where mCurCustomBitmap is never set; the permit
        // must be handed back here because no runnable will release it.
        if (bitmap == null) {
            mSemaphore.release()
            return
        }

        val customBitmap = bitmap // for avoid smart cast error
        postProcessInVideoReaderHandler(Runnable {
            mOnCustomFrame?.invoke(customBitmap.width, customBitmap.height, customBitmap)
            mSemaphore.release()
        })
    }

    /**
     * Each call feeds at most one sample and releases at most one decoded buffer, so the decode
     * rate follows the timer period.
     */
    @Synchronized
    internal fun readFrame() {
        val mediaCodec = mMediaCodec ?: return

        if (mVideoReaderState != SCVideoReaderStateType.SCVideoReaderStateTypeStart) {
            return
        }
        val inputBufferId = mediaCodec.dequeueInputBuffer(mPerFrameSecond.toLong())
        var timeStamp = 0L
        if (inputBufferId >= 0) {
            val inputBuffer = mediaCodec.getInputBuffer(inputBufferId)
            if (inputBuffer == null) {
                for (listner in mVideoReaderListner) {
                    listner.onMediaCodecError()
                }
                return
            }
            val sampleSize = mMediaExtractor.readSampleData(inputBuffer, 0)
            // A negative size means the extractor has no more samples: an empty buffer with the
            // end-of-stream flag is queued and the state becomes Completion, which stops further
            // readFrame posts until reStartReader.
            if (sampleSize < 0) {
                mMediaCodec?.queueInputBuffer(
                        inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                for (listner in mVideoReaderListner) {
                    listner.onPlayCompletion(mVideoPath)
                }
                Logger.d("readFrame :  completion, $mVideoPath")
                mVideoReaderState = SCVideoReaderStateType.SCVideoReaderStateTypeCompletion
                return
            } else {
                timeStamp = mMediaExtractor.sampleTime
                mMediaCodec?.queueInputBuffer(
                        inputBufferId, 0, sampleSize, timeStamp, mMediaExtractor.sampleFlags)
                // Advancing after queueing keeps sampleTime and sampleFlags tied to the sample
                // just read.
                mMediaExtractor.advance()
            }
        }

        val outputBufferInfo = mediaCodec.dequeueOutputBuffer(mBufferInfo, mPerFrameSecond.toLong())
        // Only a real buffer index is released; the try-later, format-changed and any other
        // negative status codes are skipped until the next tick.
        if (outputBufferInfo != MediaCodec.INFO_TRY_AGAIN_LATER &&
                outputBufferInfo != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (outputBufferInfo >= 0) {
                // The output buffer's own presentation time is used. Releasing with a
                // timestamp renders to the ImageReader surface, which triggers onImageAvailable.
                mMediaCodec?.releaseOutputBuffer(outputBufferInfo, mBufferInfo?.presentationTimeUs ?: timeStamp)
            }
        }
    }

    /**
     * Re-sends the stored frame while paused with the stored video size; without a decoded frame
     * yet there is nothing to send.
     */
    internal fun sendLastFrame() {
        if (mLastFrame == null) {
            return
        }

        if (!mSemaphore.tryAcquire()) {
            return
        }

        postProcessInVideoReaderHandler(Runnable {
            mOnPreviewFrame?.invoke(mVideoWidth, mVideoHeight, mLastTimeStamp, mLastFrame!!)
            mSemaphore.release()
        })
    }

    /**
     * Paused counterpart of readCustomFrame, repeating the current Begin-mode image on each tick.
     */
    internal fun sendLastCustomFrame() {
        if (mCurCustomBitmap == null) {
            return
        }

        if (!mSemaphore.tryAcquire()) {
            return
        }

        postProcessInVideoReaderHandler(Runnable {
            mOnCustomFrame?.invoke(mCurCustomBitmap!!.width, mCurCustomBitmap!!.height, mCurCustomBitmap!!)
            mSemaphore.release()
        })
    }
}
