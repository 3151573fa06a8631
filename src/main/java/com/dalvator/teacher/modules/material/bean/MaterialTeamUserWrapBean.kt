/*
 * Wraps a Gson member list response, keeping the count as text beside the members.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

class MaterialTeamUserWrapBean(
    @SerializedName("count") var count: String?,
    @SerializedName("data") var data: List<MaterialTeamUserBean>?
) {
}
