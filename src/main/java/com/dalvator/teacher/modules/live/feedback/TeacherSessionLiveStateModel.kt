package com.dalvator.teacher.modules.live.feedback

/**
 * Only userId must be given and the rest start at 0L. Since all fields are vars in a data class,
 * changing one after storing in a hashed collection breaks lookup.
 */
data class TeacherSessionLiveStateModel(
    var userId: Long,

    var videoDuration: Long = 0L,
    //老师运营端视频卡顿起始时刻
    var videoFrozenStartTime: Long = 0L,
    //老师运营端视频卡顿恢复时刻
    var videoRecoverTime: Long = 0L,

    var startOnStageTime: Long = 0L,
    //后置摄像头打开事件
    var backCameraStartTime: Long = 0L,

    //rtc login start
    var rtcLoginStartTime: Long = 0L,

    /**
     * im login start
     */
    var rtmLoginStartTime: Long = 0L,

    //rtm join main channel start
    var rtmMainChannelJoinStartTime: Long = 0L,

    //rtm join alt channel start
    var rtmAltChannelJoinStartTime: Long = 0L) {
}
