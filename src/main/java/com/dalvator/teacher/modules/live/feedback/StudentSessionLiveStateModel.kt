/*
 * Holds one student's live-session timing state as mutable Long fields keyed by userId, with no
 * logic, so callers set every value.
 */
package com.dalvator.teacher.modules.live.feedback

/**
 * As a data class, equals and copy cover every field, not just userId.
 */
data class StudentSessionLiveStateModel(
    var userId: Long,
    /*上台时间*/
    var startOnStageTime: Long = 0L,

    var videoFrozenStartTime: Long = 0L,
    var videoFrozenDuration: Long = 0L,
    var videoStartTime: Long = 0L,
    var videoDuration: Long = 0L,

    var audioFrozenStartTime: Long = 0L,
    var audioFrozenDuration: Long = 0L,
    var audioStartTime: Long = 0L,
    var audioDuration: Long = 0L,
    ) {



}
