/*
 * Gson-mapped team record with its name, description, profile image path and URL, creator, tips
 * text and wrapped user list. It is open so subclasses such as MaterialTeamDetailBean inherit
 * every field along with its empty-string default.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.data.LoginManager

open class MaterialTeamBean(
    @SerializedName("team_id")
    var teamId: String? = "",
    @SerializedName("team_name")
    var teamName: String? = "",
    @SerializedName("team_description")
    var teamDescription: String? = "",
    @SerializedName("team_profile_image_path")
    var teamProfileImagePath: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("created_by")
    var createdBy: String? = "",
    @SerializedName("team_profile_image_url")
    var teamProfileImageUrl: String? = "",
    @SerializedName("team_material_tips")
    var teamMaterialTips: String? = "",

    @SerializedName("users")
    var users: MaterialTeamUserWrapBean? = null
) {
    init {
        isMeCreate()
    }

    fun getHeadImage() {

    }

    /**
     * True only when the id from LoginManager equals createdBy under Kotlin ==, so a null
     * createdBy matches only a null id.
     */
    fun isMeCreate(): Boolean {
        return LoginManager.getUserId() == createdBy
    }

    override fun toString(): String {
        return "MaterialTeamBean(teamId='$teamId', teamName='$teamName', teamDescription='$teamDescription', teamProfileImagePath='$teamProfileImagePath', createdAt='$createdAt', createdBy='$createdBy', teamProfileImageUrl='$teamProfileImageUrl', teamMaterialTips='$teamMaterialTips', users=$users)"
    }


}
