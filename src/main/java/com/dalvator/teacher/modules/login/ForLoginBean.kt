/*
 * Data class holding one integer that Gson fills from the JSON key forLogin.
 */
package com.dalvator.teacher.modules.login

import com.google.gson.annotations.SerializedName

data class ForLoginBean(
    @SerializedName("forLogin")
    var forLogin: Int
) {
}
