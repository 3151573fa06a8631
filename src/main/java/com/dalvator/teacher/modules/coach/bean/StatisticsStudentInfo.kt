/*
 * Wraps the student statistics list under the JSON key items.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class StatisticsStudentInfo(
    @SerializedName("items")
    var items: List<StudentItem>? = null
)
