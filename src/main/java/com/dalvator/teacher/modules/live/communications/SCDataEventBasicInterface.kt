package com.dalvator.teacher.modules.live.communications

/**
 * The data channel's basic callbacks (channel text, audio receiver and stream states, the
 * connection state) and the codes they carry. Every callback has an empty default body.
 */
interface SCDataEventBasicInterface {

    companion object {
        // onStreamStatusChanged: which stream the status is about
        const val AUDIO_STREAMING_STATE_AUDIO = 0
        const val AUDIO_STREAMING_STATE_VIDEO = 1

        // onStreamStatusChanged: why the audio stream changed
        const val AUDIO_STREAMING_REASON_NETWORK_CONGESTION = 1
        const val AUDIO_STREAMING_REASON_SERVER_FORBIDDEN = 10

        // onStreamStatusChanged: why the video stream changed
        const val VIDEO_STREAMING_REASON_NETWORKCONGESTION = 1
        const val VIDEO_STERAMING_REASON_AUDIO_FALLBACK = 8
        const val VIDEO_STREAMING_REASON_AUDIO_FALLBACK_RECOVER = 9
        const val VIDEO_STERAMING_REASON_SERVER_FORBIDDEN = 10

        // onConnectionStateChanged: the states
        const val SC_AGORA_RTM_CONNECTION_STATE_DISCONNECTED = 1
        const val SC_AGORA_RTM_CONNECTION_STATE_CONNECTING = 2
        const val SC_AGORA_RTM_CONNECTION_STATE_CONNECTED = 3
        const val SC_AGORA_RTM_CONNECTION_STATE_RECONNECTING = 4
        const val SC_AGORA_RTM_CONNECTION_STATE_ABORTED = 5

        // onConnectionStateChanged: the reasons
        const val SC_AGORA_RTM_CONNECTION_CHANGE_REASON_LOGOUT = 6
        const val SC_AGORA_RTM_CONNECTION_CHANGE_REASON_BANNED_BY_SERVER = 7
        const val SC_AGORA_RTM_CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8
        const val SC_AGORA_RTM_CONNECTION_CHANGE_REASON_RESUMED = 9
        const val SC_AGORA_RTM_CONNECTION_CHANGE_REASON_NEW_ENGINE = 10

        // rtmAborted: why the data channel was given up
        const val SC_AGORA_RTM_INVALID_SESSION = 1
        const val SC_AGORA_RTM_REMOTE_LOGIN = 2
        const val SC_AGORA_RTM_KICKED_BY_SERVER = 3
    }

    fun onChannelMessageReceived(message: String?) {}

    fun onAudioReceiverLost() {}

    fun onAudioReceiverResumed() {}

    fun onAudioBufferBlocked(blockedTimes: Int) {}

    fun onStreamStatusChanged(type: Int, stream: Int, reason: Int, status: Int, timestamp: Int) {}

    fun onConnectionStateChanged(state: Int, reason: Int) {}
}
