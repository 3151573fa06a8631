/*
 * Gson maps the user's material home summary: brief user info plus material, team and heart
 * counts, all kept as strings.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * No parameters have defaults, so absent keys stay null.
 */
data class MaterialSelfHomeBriefBean(
    @SerializedName("user_info")
    var userInfo: UserBriefInfoBean?,
    @SerializedName("number_of_my_materials")
    var numberOfMyMaterials: String?,
    @SerializedName("number_of_teams")
    var numberOfTeams: String?,
    @SerializedName("number_of_hearts")
    internal var numberOfHearts: String?
) {
    /**
     * Counts print in single quotes, so a null count shows as 'null'.
     */
    override fun toString(): String {
        return "MaterialSelfHomeBriefBean(userInfo=$userInfo, numberOfMyMaterials='$numberOfMyMaterials', numberOfTeams='$numberOfTeams', numberOfHearts='$numberOfHearts')"
    }
}
