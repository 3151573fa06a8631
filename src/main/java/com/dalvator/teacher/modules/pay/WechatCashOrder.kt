/*
 * Holds the signed fields of a WeChat payment order for Gson, mapping the JSON key "package" to
 * packageName.
 */
package com.dalvator.teacher.modules.pay

import com.google.gson.annotations.SerializedName

data class WechatCashOrder(
        var appid: String,
        var noncestr: String,
        @SerializedName("package")
        var packageName: String,
        var partnerid: String,
        var prepayid: String,
        var timestamp: String,
        var sign: String
)
