/*
 * Gson model pairing a time length with a list of two-field items.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class Communication(
        @SerializedName("time_length")
        var timeLength: String? = null,
        @SerializedName("items")
        var items: List<SimpleTwoItem>? = null
)
