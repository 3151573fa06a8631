/*
 * Wraps the list of user briefs that Gson reads from the "data" key.
 */
package com.dalvator.teacher.modules.mine.bean

import com.google.gson.annotations.SerializedName

data class UserList(
    @SerializedName("data")
    var userLIst: List<UserBriefInfoBean>? = null
) {
}
