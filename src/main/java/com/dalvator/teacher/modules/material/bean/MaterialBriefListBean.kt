/*
 * Gson target for a material list reply, with the total count kept as a string.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.MaterialBriefBean

data class MaterialBriefListBean(
    @SerializedName("count")
    var count: String?,
    @SerializedName("materials")
    var materials: List<MaterialBriefBean>?
)
