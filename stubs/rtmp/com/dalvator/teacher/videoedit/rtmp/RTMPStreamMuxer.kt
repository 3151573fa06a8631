// Stand-in for the native RTMP publisher (librtmp behind JNI, not served): a streaming server
// connection is not rebuilt. It checks the address, keeps the stream's state and counts what it
// is sent, so the push path of the live class runs; nothing leaves the machine.
package com.dalvator.teacher.videoedit.rtmp

import android.media.MediaCodec

class RTMPStreamMuxer {

    /** What the pushing screen hears when the stream breaks. */
    interface PushCallBack {
        fun onUnknowError()
        fun onNetworkError()
    }

    var url: String? = null
        private set
    var width = 0
        private set
    var height = 0
        private set
    var isConnected = false
        private set
    var videoFrames = 0
        private set
    var audioFrames = 0
        private set
    private var callBack: PushCallBack? = null

    /** 0 when the address is an rtmp:// one, else -1 and onNetworkError. */
    fun open(url: String?, width: Int, height: Int, callBack: PushCallBack?): Int {
        this.url = url
        this.width = width
        this.height = height
        this.callBack = callBack
        isConnected = url != null && url.startsWith("rtmp://")
        if (!isConnected) callBack?.onNetworkError()
        return if (isConnected) 0 else -1
    }

    fun writeVideo(data: ByteArray, offset: Int, length: Int, bufferInfo: MediaCodec.BufferInfo): Int {
        if (!isConnected) return -1
        videoFrames++
        return length
    }

    fun writeAudio(data: ByteArray, offset: Int, length: Int, bufferInfo: MediaCodec.BufferInfo): Int {
        if (!isConnected) return -1
        audioFrames++
        return length
    }

    fun close() {
        isConnected = false
    }
}
