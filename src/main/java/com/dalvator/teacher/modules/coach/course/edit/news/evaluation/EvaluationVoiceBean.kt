/*
 * Holds one voice recording's local path, server URL, duration, play state and play handler.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

data class EvaluationVoiceBean(
    var localPath: String?,
    val durationTime: Double? = null,
    val serviceUrl: String? = null,
    var isPlaying: Boolean = false,//播放状态
    val handlePlayVoice: ((url: String) -> Unit)? = null,
)
