/*
 * Gson model pairing the course_schedule_status key with a stream string.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.google.gson.annotations.SerializedName

data class Stream (
        @SerializedName("course_schedule_status")
        var courseScheduleStatus:String?,
        var stream: String?
)
