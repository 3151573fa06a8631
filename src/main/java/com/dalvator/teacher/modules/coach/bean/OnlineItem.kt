/*
 * Holds a type label and a count that Gson reads from the JSON keys "type" and "num".
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class OnlineItem(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("num")
    var num: Int? = null
)
