/*
 * Gson model of a feed item's content, holding optional text, a course schedule and a recorded
 * video, any of which may be null.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.RecordBean

data class FeedContent(
    @SerializedName("text") var text: String?,
    @SerializedName("course_schedule") var courseSchedule: FeedCourseBean?,
    @SerializedName("video") var video: RecordBean?)
