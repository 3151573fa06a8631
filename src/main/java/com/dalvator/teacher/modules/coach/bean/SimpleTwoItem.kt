/*
 * Nullable name and value pair, mapped by Gson to matching JSON keys.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class SimpleTwoItem(@SerializedName("name") var name: String? = null,
                         @SerializedName("value") var value: String? = null)
