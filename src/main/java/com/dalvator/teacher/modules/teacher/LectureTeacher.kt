package com.dalvator.teacher.modules.teacher

import com.google.gson.annotations.SerializedName

/**
 * 讲师
 */
data class LectureTeacher(
    // 用户 id
    @SerializedName("user_id")
    var userId: String = ""
)
