package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.ThreeButtonDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout

/**
 * Runs once the record layouts are set up: when the last class left recorded files behind, the
 * teacher chooses to go on with them, to start again, or to leave.
 */
class InitRecordCourseLayoutCallback(val activity: SCLiveBroadCastActivity) : (Boolean) -> Unit {
    override fun invoke(lastIsRecording: Boolean) {
        val recordFiles = activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).getCurrentSaveFileDir().listFiles()
        if (recordFiles.isNullOrEmpty()) {
            return
        }
        ThreeButtonDialog(activity, "", "上次录制的视频还没有保存",
                "继续录制", "重新录制", "退出", false,
                UnsavedRecordingContinueAction(this, lastIsRecording),
                UnsavedRecordingRestartAction(this),
                UnsavedRecordingExitAction(this))
    }
}
