package com.dalvator.teacher.videoedit

import android.media.MediaFormat

import com.dalvator.mediakit.audio.AudioPacket
import com.dalvator.mediakit.video.VideoPacket
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer

/**
 * Joins the encoded audio and video packets of a recording, in time order, into outputUrl (a file
 * for Muxer, a stream for RTMPPublicMuxer) while isRecording is not empty.
 */
interface BaseMuxer {
    fun start(
        isRecording: List<Any>,
        videoTracks: MutableList<MediaFormat>,
        audioTracks: MutableList<MediaFormat>,
        outputUrl: String,
        width: Int,
        height: Int,
        rtmpPushCallBack: RTMPStreamMuxer.PushCallBack?
    )

    fun pushVideo(videoPacket: VideoPacket)

    fun pushAudio(audioPacket: AudioPacket)

    fun release()
}
