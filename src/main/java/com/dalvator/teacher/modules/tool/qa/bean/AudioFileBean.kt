/*
 * Holds one audio clip's path, duration, server URL, display flags and optional play and delete
 * callbacks.
 */
package com.dalvator.teacher.modules.tool.qa.bean

data class AudioFileBean(
        var localPath: String?,
        val durationTime: Double? = null,
        var serviceUrl: String? = null,
        var isPlaying: Boolean = false,
        var mIsGrayBg: Boolean = false,
        val canDelete: Boolean = false,
        val handlePlayVoice: ((AudioFileBean) -> Unit?)? = null,
        val handleDeleteAudio: ((AudioFileBean) -> Unit?)? = null
) {
    /**
     * Keeps only the path and duration, so the server URL, flags and callbacks are left out of the
     * intent form.
     */
    fun toIntentBean() = AudioFileIntentBean(localPath, durationTime)
}
