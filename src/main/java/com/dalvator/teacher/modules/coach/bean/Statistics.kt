/*
 * Groups the coach statistics response into tuition, communication, student, online and sign-in
 * sections, each left null when absent.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

/**
 * The JSON key sign_ins maps to signIns.
 */
data class Statistics(
    @SerializedName("tuition")
    var tuition: List<SimpleThreeItem>? = null,
    @SerializedName("communication")
    var communication: Communication? = null,
    @SerializedName("student")
    var student: StatisticsStudentInfo? = null,
    @SerializedName("online")
    var online: List<OnlineItem>? = null,
    @SerializedName("sign_ins")
    var signIns: List<SignInsItem>? = null
)
