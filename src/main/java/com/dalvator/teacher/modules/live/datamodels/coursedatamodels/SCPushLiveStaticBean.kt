/*
 * Gson-mapped holder for the JSON field l_balance, kept as nullable text.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.google.gson.annotations.SerializedName

data class SCPushLiveStaticBean(
        @SerializedName("l_balance")
        var lBalance: String? = null
)
