/*
 * Throws away an unsaved recording by deleting the local files in the record layout's current save
 * folder, then resets the course time layout and sets the record layout's time to zero.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.SCRecordCourseTimeLayout
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.utils.FileUtils

class UnsavedRecordingRestartAction constructor(private val callback:InitRecordCourseLayoutCallback) : () -> Unit {

    /**
     * Each view is looked up by id every time; if the id is missing, findViewById gives null and
     * the call on it throws.
     */
    override fun invoke() {
        //文件全部删除
        FileUtils.deleteLocalFile(callback.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).getCurrentSaveFileDir(), false)
        callback.activity.findViewById<SCRecordCourseTimeLayout>(R.id.recordCourseTimeLayout).resetRecord()
        callback.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateRecordTime(0)
    }

}
