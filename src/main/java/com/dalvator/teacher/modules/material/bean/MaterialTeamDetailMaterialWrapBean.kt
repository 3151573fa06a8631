/*
 * Holds a team's material briefs from "data" with "count" kept as text.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.MaterialBriefBean

data class MaterialTeamDetailMaterialWrapBean(
    @SerializedName("count")
    var count: String?,
    @SerializedName("data")
    var data: List<MaterialBriefBean>?

) {
    override fun toString(): String {
        return "MaterialTeamDetailMaterialWrapBean(count='$count', data=$data)"
    }
}
