/*
 * Drives a screen recording or live push: it runs a video encoder, an audio capture source and an
 * audio encoder as tasks on a three-thread pool, and hands their encoded packets to one muxer. All
 * of these workers share mIsRecording as a running signal, which start fills and stop clears. Raw
 * PCM flows from the capture source through mAudioPcmQueue into the audio encoder, while video
 * frames come in from outside through updateVideoFrame. configEncoderManager must be called before
 * start, and the encoders report their output formats into lists that the muxer receives when
 * start runs.
 */
package com.dalvator.teacher.modules.record

import android.media.MediaFormat
import android.util.Log
import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.audio.AbsAudioRecorder
import com.dalvator.mediakit.audio.AudioEncoderManager
import com.dalvator.mediakit.audio.AudioPacket
import com.dalvator.mediakit.audio.AudioRecorder
import com.dalvator.mediakit.config.AudioFormatConfig
import com.dalvator.mediakit.config.FormatConfig
import com.dalvator.mediakit.kotlinExt.copy
import com.dalvator.mediakit.kotlinExt.genData
import com.dalvator.mediakit.kotlinExt.safeList
import com.dalvator.mediakit.util.MediaCodecUtils
import com.dalvator.mediakit.video.RawVideoFrame
import com.dalvator.mediakit.video.VideoEncoderManager
import com.dalvator.mediakit.video.VideoPacket
import com.dalvator.teacher.videoedit.BaseMuxer
import com.dalvator.teacher.videoedit.Muxer
import com.dalvator.teacher.videoedit.RTMPPublicMuxer
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 *
 *   直播推流
 */

class SCScreenRecorder(val mAudioSource: Int = AbsAudioRecorder.AUDIO_FROM_MIC, private val mEventListener: EventListener, internal val mIsPushOut: Boolean = false) {
    /**录制过程中的各种状态*/
    private val mIsRecording: MutableList<Int> = safeList()

    /**用于录制全流程的线程池*/
    private val mRecordWorkExecutor: ExecutorService by lazy { Executors.newFixedThreadPool(3) }

    /**PCM源数据的接收队列*/
    private val mAudioPcmQueue: ArrayBlockingQueue<ByteArray> by lazy { ArrayBlockingQueue<ByteArray>(20) }

    /**
     * Created once, on first use, and picked by mIsPushOut; either muxer's end callback resets
     * mState to idle, which lets start be called again.
     */
    private val mMux: BaseMuxer by lazy { if (mIsPushOut) RTMPPublicMuxer { Logger.d("RTMPPublicMuxer  end ");mState = State.STATE_IDLE } else Muxer { Logger.d("Muxer end");mState = State.STATE_IDLE } }
    private var mVideoEncoderManager: VideoEncoderManager? = null
    private var mAudioEncoderManager: AudioEncoderManager? = null

    /**
     * start only proceeds from STATE_IDLE; stop and the muxer end callback both return it there.
     */
    private var mState = State.STATE_IDLE

    private var mVideoConfig: FormatConfig? = null
    private var mAudioConfig: AudioFormatConfig? = null


    /**
     * Only stores the configs; start fails through onConfigError if either one is still null.
     */
    fun configEncoderManager(audioConfig: AudioFormatConfig, videoConfig: FormatConfig) {
        mVideoConfig = videoConfig
        mAudioConfig = audioConfig
    }

    /**
     * The checks run in order (config, codec support, idle state), and each failure reports to
     * mEventListener and returns false before anything is launched.
     */
    fun start(outputUrl: String, rtmpPushCallBack: RTMPStreamMuxer.PushCallBack? = null): Boolean {
        Log.d("Noah",  "start :" + mState)
        val audioConfig = mAudioConfig
        val videoConfig = mVideoConfig
        if (audioConfig == null || videoConfig == null) {
            mEventListener.onConfigError("start screenRecord error: because of no config")
            return false
        }
        if (!MediaCodecUtils.canMediaCodecBeUsed(videoConfig)) {
            mEventListener.onGenerateError()
            return false
        }
        if (mState != State.STATE_IDLE) {
            mEventListener.onStateError("start expect ${State.STATE_IDLE} but is $mState")
            return false
        }
        // Makes the shared list non-empty before any worker starts, so updateVideoFrame begins
        // forwarding frames from this point on.
        mIsRecording.add(1)
        // Filled later by the encoders' format callbacks, so the muxer gets these lists while they
        // may still be empty.
        val videoFormats: MutableList<MediaFormat> = safeList()
        val audioFormats: MutableList<MediaFormat> = safeList()
        //配置视频编码器
        launchVideoEncoder(videoFormats, videoConfig)

        //配置音频编码器和录音机
        launchAudioRecorder(audioConfig)

        launchAudioEncoder(audioFormats, audioConfig)
        //启动混合器
        mMux.start(mIsRecording, videoFormats, audioFormats, outputUrl, videoConfig.width, videoConfig.height, rtmpPushCallBack)
        mState = State.STATE_ING
        return true
    }

    /**
     * The output callback copies the remaining encoded bytes and the buffer info into a fresh
     * AudioPacket before pushing it to the muxer, so the packet no longer depends on the encoder's
     * buffer.
     */
    private fun launchAudioEncoder(audioFormats: MutableList<MediaFormat>, config: AudioFormatConfig) {
        val audioEncoderFormat = buildAudioEncoderMediaFormat(config)
        val audioEncoderManager = AudioEncoderManager(mIsRecording, audioEncoderFormat, mAudioPcmQueue, { byteBuffer, bufferInfo ->
            val data = ByteArray(byteBuffer.remaining()).apply {
                byteBuffer.get(this, 0, this.size)
            }
            val audioPacket = AudioPacket(data, data.size, bufferInfo.copy())
            mMux.pushAudio(audioPacket)
        }, {
            audioFormats.add(it)
        })
        mAudioEncoderManager = audioEncoderManager
        mRecordWorkExecutor.execute(audioEncoderManager)
    }

    /**
     * Picks a PCM source from mAudioSource; every source writes into mAudioPcmQueue with offer,
     * which drops data instead of blocking once the 20 slots are full.
     */
    private fun launchAudioRecorder(config: AudioFormatConfig) {

        val encoder: Runnable? = when (mAudioSource) {
            AbsAudioRecorder.AUDIO_FROM_MIC -> {
                // Only the microphone path skips empty arrays; the other sources queue whatever
                // they deliver.
                AudioRecorder(mIsRecording, { _, data ->
                    if (data.isNotEmpty()) mAudioPcmQueue.offer(data)
                }, config)
            }
            AbsAudioRecorder.AUDIO_FROM_WUJI -> {
                getWujiAudioRecorder()
            }
            else -> {

                AgoraAudioRecorder(mIsRecording, { _, data ->
                    mAudioPcmQueue.offer(data)
                })
            }
        }

        // The WUJI branch yields null for no source other than WUJI, so a null result here means
        // nothing is submitted.
        encoder?.let {
            mRecordWorkExecutor.execute(it)
        }

    }
    var mWujiAudioRecorder: WujiAudioRecorder? = null
    /**
     * Lazily creates one recorder and reuses it on later starts; for any other audio source it
     * returns null without creating one.
     */
    fun getWujiAudioRecorder(): WujiAudioRecorder? {
        if (mAudioSource == AbsAudioRecorder.AUDIO_FROM_WUJI) {
            if (mWujiAudioRecorder == null) {
                mWujiAudioRecorder = WujiAudioRecorder(mIsRecording, { _, data ->
                    mAudioPcmQueue.offer(data)
                })
            }
            return mWujiAudioRecorder
        }
        return null
    }

    /**
     * Encoded frames become VideoPacket objects with a copied buffer info, and the encoder's
     * output format is added to videoFormats for the muxer.
     */
    private fun launchVideoEncoder(videoFormats: MutableList<MediaFormat>, config: FormatConfig) {
        Logger.d("===========hhha ${config.width}, ${config.height}, ${config.bitRate}")
        val videoEncoderManager = VideoEncoderManager(config, mIsRecording, { presentationTimeUs, bufferInfo, byteBuffer ->
            val data = byteBuffer.genData()

            val videoPacket = VideoPacket(data, byteBuffer.remaining(), presentationTimeUs, bufferInfo.copy())
            mMux.pushVideo(videoPacket)
        }, {
            videoFormats.add(it)
        })
        mVideoEncoderManager = videoEncoderManager
        mRecordWorkExecutor.execute(videoEncoderManager)
    }

    private fun buildAudioEncoderMediaFormat(config: AudioFormatConfig): MediaFormat {
        return MediaFormat.createAudioFormat(config.audioFormatType, config.sampleRate, config.channel).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate)
            setInteger(MediaFormat.KEY_AAC_PROFILE, config.audioProfile)
            // Caps each PCM input buffer passed to the encoder at 8192 bytes.
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192)
        }
    }

    /**
     * 这里对是否帧有效不做判断了，由上层的处理器来决定是否push有效帧
     */
    fun updateVideoFrame(videoFrame: RawVideoFrame) {
        // Frames that arrive while not recording are ignored; otherwise only the latest frame is
        // kept, replacing the previous one.
        if (mIsRecording.isNotEmpty()) {
            mVideoEncoderManager?.preparedFrame = videoFrame
        }
    }
    /**
     * Unlike updateVideoFrame, this sets the frame even when not recording, as long as a video
     * encoder exists.
     */
    fun setHeaderPreparedFrame(videoFrame: RawVideoFrame) {
            mVideoEncoderManager?.preparedFrame = videoFrame
    }

    /**
     * Clearing the shared list is the stop signal for the workers; the pool and the muxer stay
     * alive for reuse.
     */
    fun stop() {
        mIsRecording.clear()
        mState = State.STATE_IDLE
    }


    /**
     * Runs stop first, then shuts the pool down and releases the muxer.
     */
    fun release() {
        stop()
        mRecordWorkExecutor.shutdown()
        mMux.release()
    }

    /**
     * Maps a pixel count to a bitrate in bits per second: 1280x720 gives 921600, which falls below
     * 993600 and returns 500000.
     */
    fun calcBitrateWithSize(videoWidth: Int, videoHeight: Int): Int {
        val pixelCount = videoWidth * videoHeight
        return when {
            pixelCount < 172800 -> 200 * 1000
            pixelCount < 307200 -> 250 * 1000
            pixelCount < 407040 -> 300 * 1000
            pixelCount < 993600 -> 500 * 1000
            pixelCount < 1116000 -> 600 * 1000
            pixelCount < 1296000 -> 700 * 1000
            // The bounds are exclusive, so 1920x1080 (2073600 pixels) falls through to 1200000.
            pixelCount < 2073600 -> 1000 * 1000
            else -> 1200 * 1000
        }
    }
}
