package com.dalvator.teacher.modules.live.broadcast

/**
 * Invoked as a callback, leaves the live room through the activity's exitLiveRoom.
 */
class UnsavedRecordingExitAction constructor(private val callback:InitRecordCourseLayoutCallback) : () -> Unit {

    override fun invoke() {
        callback.activity.mMethodInfo.exitLiveRoom()
    }

}
