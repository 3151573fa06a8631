package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.utils.FileUtils

/**
 * "保存并退出": stops the recording, then the exit saves the recorded video.
 */
internal class SaveAndExitAction(private val handler: RecordCourseCloseHandler) : () -> Unit {
    override fun invoke() {
        handler.activity.mMethodInfo.stopRecordAndFinish()
    }
}

/**
 * "继续": the class goes on; a recording that was saved keeps its files for the next exit.
 */
internal class ContinueAction(private val handler: RecordCourseCloseHandler, private val saved: Boolean) : () -> Unit {
    override fun invoke() {
        handler.activity.mPropertyInfo.mIsRecording = saved || handler.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).isRecording()
    }
}

/**
 * "放弃": stops the recording, deletes its files and leaves the classroom.
 */
internal class DiscardAction(private val handler: RecordCourseCloseHandler) : () -> Unit {
    override fun invoke() {
        val recordLayout = handler.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)
        recordLayout.stop()
        handler.activity.mPropertyInfo.mIsRecording = false
        FileUtils.deleteLocalFile(recordLayout.getCurrentSaveFileDir(), false)
        handler.activity.mMethodInfo.finishAndJumpToCourseEditActivity()
    }
}
