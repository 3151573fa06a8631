/*
 * When the user continues after an unsaved recording, recording restarts only if one was in
 * progress last time.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse

class UnsavedRecordingContinueAction constructor(private val callback:InitRecordCourseLayoutCallback,private val lastIsRecording:Boolean) : () -> Unit {

    override fun invoke() {
        if (lastIsRecording) {
            //如果上次正在录制视频
            val response = SCPopoverResponse()
            // This builds a start-record response with popover type -1, and the safe call skips it
            // when mPopoverInterface is null.
            response.mPopoverType = -1
            response.mResponseCode = SCPopoverResponse.RESPONSE_START_RECORD
            callback.activity.mPopoverInterface?.responseFromPopover(response, -1)
        }
    }

}
