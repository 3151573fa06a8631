/*
 * Maps the JSON fields width, height and file_url through Gson, and each is null when absent.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.google.gson.annotations.SerializedName

data class SendCourseSchedulePicBackBean(
        @SerializedName("width")
        var width: Int?,
        @SerializedName("height")
        var height: Int?,
        @SerializedName("file_url")
        var fileUrl: String?
)
