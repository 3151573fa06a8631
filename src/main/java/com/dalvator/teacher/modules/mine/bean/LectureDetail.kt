/*
 * Groups the sections of a lecture profile, each reusing one of three section types. Only
 * scheduleInfo is non-null, and education uses the same Experience type as experience.
 */
package com.dalvator.teacher.modules.mine.bean

import com.google.gson.annotations.SerializedName

data class LectureDetail(
    var description: Description?,
    var qualification: Qualification?,
    var education:  Experience?,
    var experience: Experience?,
    var achievements: Qualification?,
    var certificate: Description?,
    var evaluation: Description?,
    var style: Qualification?,
    var idea: Qualification?,
    @SerializedName("schedule_info")
    var scheduleInfo: ScheduleInfo,
    @SerializedName("course_description")
    var courseDescription: Qualification?
)
