/*
 * Gson model for see and share counts; either may be null.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName

data class FeedMsg(
        @SerializedName("see")
        var see: Int?, @SerializedName("share")
        var share: Int?
)
