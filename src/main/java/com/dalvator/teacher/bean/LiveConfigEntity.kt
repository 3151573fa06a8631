/*
 * Holds the live-stream camera and profile image settings, with helpers that report which profile
 * is chosen and a fallback that turns the camera off and fills in a profile image.
 */
package com.dalvator.teacher.bean

import com.dalvator.teacher.data.LoginManager

data class LiveConfigEntity(
    var camera_on: String,
    val default_live_profile_backgrounds: List<String>,
    val default_live_profiles: List<String>,
    val live_foreground_profile: String,
    var live_profile: String?,
    val live_profile_background: String,
    var profile_filter: String,
    val user_uploaded_live_profile: String?,
    val user_uploaded_live_profile_background: String,
) {

    fun isCameraOn(): Boolean = camera_on == "1"

    /**
     * Only the first default profile counts as the men's choice, and a null or empty live_profile
     * is never reported as selected.
     */
    fun isMenSelected() = if (live_profile.isNullOrEmpty()) {
        false
    } else {
        live_profile == default_live_profiles[0]
    }

    fun isWomenSelected() = if (live_profile.isNullOrEmpty()) {
        false
    } else {
        // With fewer than two default profiles there is no women's default to match.
        live_profile == default_live_profiles.getOrNull(1)
    }

    fun isMyselfSelected() = if (live_profile.isNullOrEmpty() || user_uploaded_live_profile.isNullOrEmpty()) {
        false
    } else {
        live_profile == user_uploaded_live_profile
    }

    /**
     * Returns the first usable candidate in priority order, falling back at the end to
     * LoginManager's user image; for example, with live_profile null, no uploaded profile and
     * defaults ["", "a.png"], it returns "a.png". live_profile is checked with isNullOrEmpty, so a
     * blank but non-empty value is still returned.
     */
    private fun getLowPriceCourseDefaultProfiles(): String? {
        // 优先选择封面图
        if (!live_profile.isNullOrEmpty()) {
            return live_profile
        }
        // 用户自己头像
        if (!user_uploaded_live_profile.isNullOrBlank()) {
            return user_uploaded_live_profile
        }
        // 自带默认头像
        default_live_profiles.forEach {
            if (it.isNotBlank()) {
                return it
            }
        }
        // 用户自己背景图
        if (!user_uploaded_live_profile_background.isBlank()) {
            return user_uploaded_live_profile_background
        }
        // 用户自带默认背景图
        default_live_profile_backgrounds.forEach {
            if (it.isNotBlank()) {
                return it
            }
        }
        // 本地默认
        return LoginManager.getUserImageUrl()
    }

    /**
     * "0" turns the camera off, because isCameraOn treats only "1" as on; live_profile is only
     * replaced when it is null or empty.
     */
    fun setLowPriceCourseDefaultProfiles() {
        camera_on = "0"
        live_profile = getLowPriceCourseDefaultProfiles()
    }
}
