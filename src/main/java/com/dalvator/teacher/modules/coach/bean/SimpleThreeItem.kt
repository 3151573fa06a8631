/*
 * Name, desc and value triple, each nullable and mapped by Gson to the JSON key of the same name.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

data class SimpleThreeItem(@SerializedName("name") var name: String? = null,
                           @SerializedName("desc") var desc: String? = null,
                           @SerializedName("value") var value: String? = null)
