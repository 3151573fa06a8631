/*
 * One Gson-mapped row of attendance counts for a class; every field is nullable and defaults to
 * null, so a missing JSON key leaves that field null.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class StudentItem(
    /**
     * type = 类型
     * desc = 班级简要描述（标题）
     * num_attended = 已点名数量
     * num_unattended = 未点名数量
     **/
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("desc")
    var desc: String? = null,
    @SerializedName("num_attended")
    var numAttended: Int? = null,
    @SerializedName("num_unattended")
    var numUnattended: Int? = null
)
