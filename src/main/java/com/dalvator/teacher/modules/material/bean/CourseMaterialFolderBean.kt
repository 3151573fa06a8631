/*
 * Gson-mapped summary of a scheduled course holding only its id, content and time, all nullable.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

data class CourseMaterialFolderBean(
    @SerializedName("course_schedule_id") var courseScheduleId: String?,
    @SerializedName("course_content") var courseContent: String?,
    @SerializedName("course_time") var courseTime: String?
)
