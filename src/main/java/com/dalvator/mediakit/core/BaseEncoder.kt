/*
 * Wraps the lifecycle of a MediaCodec encoder. prepare asks the subclass for a codec name and a
 * MediaFormat, creates the codec, configures it for encoding, runs the subclass hook and starts
 * it. The buffer methods forward to the codec and fall back to null, no-op or fixed values when
 * none exists. Calls must go prepare once off the main thread, then stop, then release; because
 * release clears encoder, prepare can run again afterwards.
 */
package com.dalvator.mediakit.core

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Looper
import android.util.Log

import java.io.IOException
import java.nio.ByteBuffer

abstract class BaseEncoder : Encoder {
    private val TAG = "BaseEncoder"
    var encoder: MediaCodec? = null
        private set
    private var mimeType: String = ""
    private var codecName: String? = null
    var isStop = true

    @Throws(IOException::class)
    override fun prepare() {
        // A thread without a looper passes this check, because myLooper is null there while the
        // main looper never is.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("must prepare in a work thread")
        }
        // A second prepare without release throws here; release nulls encoder so preparing again
        // becomes possible.
        if (encoder != null) {
            throw  IllegalStateException("don't prepare sencond")
        }
        codecName = findCodec()
        val mediaFormat: MediaFormat = createMediaFormat()
        // The subclass format must carry KEY_MIME, otherwise `!!` throws; mimeType has to be set
        // before createEncoder, whose fallback path reads it.
        mimeType = mediaFormat.getString(MediaFormat.KEY_MIME)!!
        encoder = createEncoder()
        encoder?.let {
            it.reset()
            // No surface or crypto object is passed; the encode flag makes the codec an encoder.
            it.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The hook runs after configure and before start, the only point where MediaCodec
            // allows setup such as createInputSurface.
            onEncoderConfigured(it)
            it.start()
            isStop = false
        }
    }

    abstract fun findCodec(): String?
    abstract fun createMediaFormat(): MediaFormat

    override fun stop() {
        // stop leaves the codec object allocated; release must still be called to free it.
        encoder?.stop()
        isStop = true
    }

    override fun release() {
        encoder?.release()
        encoder = null
    }

    // Falls back to creating the encoder by MIME type when no codec name is given or it fails
    @Throws(IOException::class)
    private fun createEncoder(): MediaCodec {
        // A null codecName skips straight to the MIME path; an IOException from the name path is
        // logged and swallowed, while one from createEncoderByType propagates out of prepare.
        codecName?.let {
            try {
                return MediaCodec.createByCodecName(codecName!!)
            } catch (e: IOException) {
                Log.w(
                    TAG,
                    "Create MediaCodec by name '" + codecName + "' failure!",
                    e
                )
            }
        }
        return MediaCodec.createEncoderByType(mimeType)

    }

    abstract fun onEncoderConfigured(encoder: MediaCodec)

    fun getOutputBuffer(index: Int): ByteBuffer? = encoder?.getOutputBuffer(index)
    fun releaseOutputBuffer(index: Int, render: Boolean) {
        encoder?.releaseOutputBuffer(index, render)
    }

    fun dequeueInputBuffer(timeoutUs: Long): Int {
        return encoder?.dequeueInputBuffer(timeoutUs) ?: 0
    }

    fun getInputBuffer(index: Int): ByteBuffer? {
        return encoder?.getInputBuffer(index)
    }

    fun queueInputBuffer(
        index: Int,
        offset: Int,
        size: Int,
        presentationTimeUs: Long,
        flags: Int,
    ) {
        // Input is silently dropped when no encoder exists.
        if (encoder != null) {
            encoder!!.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
        }
    }

    fun dequeueOutputBuffer(bufferInfo: MediaCodec.BufferInfo, timeouUS: Long): Int {
        // -1 equals MediaCodec.INFO_TRY_AGAIN_LATER, so callers see a missing encoder as "no
        // output yet".
        return encoder?.dequeueOutputBuffer(bufferInfo, timeouUS) ?: -1
    }

    fun getOutputFormat(): MediaFormat? {
        return encoder?.getOutputFormat()
    }
}
