/*
 * Holds one course schedule's editable fields together with the caller's userID and userToken as a
 * Gson-mapped bean. Every property is a mutable var, so a caller can fill it in field by field.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class SingleCourseEditBean(
    @SerializedName("userID")
    var userID: String? = null,
    @SerializedName("userToken")
    var userToken: String? = null,
    @SerializedName("courseID")
    var courseID: String? = null,
    @SerializedName("courseScheduleID")
    var courseScheduleID: String? = null,
    @SerializedName("scheduleName")
    var scheduleName:String? = null,//课程名称
    @SerializedName("startTime")
    var startTime: String? = null,
    @SerializedName("endTime")
    var endTime: String? = null,
    var priceType: String? = null,
    @SerializedName("allowBystander")
    var allowBystander: String? = null,
    var courseCategoryType: String? = null,
    var payForCommunication: Boolean? = null,//     是否付费
    var schedulePrice: Float? = null,//     课程价格
    var lectureTeacherID: String? = null,
    var pricePerHour: Float? = null,
    var duration: Int? = null,//     课程时长
    var descText: String? = null,//     课程描述
    var descTempUrl: String? = null,
    // descTempUrl 是否修改标识
    var isDescTempUrlChange: Boolean = false
)
