/*
 * Caches the selected organization's config items in a map keyed by config_id, and persists the
 * whole bean as JSON under a key built from the selected organization id. Saving replaces both the
 * map and the stored copy, and reloading rebuilds the map from storage. The image getters read
 * only the map, so they return null until a save or reload has filled it. The two splash getters
 * also require a logged-in user.
 */
package com.dalvator.teacher.common.remoteconfig

import com.google.gson.Gson
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.teacher.bean.OrgConfigBean
import com.dalvator.teacher.bean.OrgConfigItemBean
import com.dalvator.teacher.data.LoginManager

object OrgConfigManagement {
    /**
     * Every reader shares this map, and getCurrentOrgConfig hands out this same instance, so
     * changes made by callers show up here.
     */
    private val mCurrentOrgConfig = HashMap<String, OrgConfigItemBean>()


    fun saveOrgConfig(orgConfigBean: OrgConfigBean?) {
        // The map is emptied first so that items from an earlier save do not survive. When two
        // items share a config_id, the later one wins.
        mCurrentOrgConfig.clear()
        orgConfigBean?.configs?.forEach {
            mCurrentOrgConfig[it.config_id] = it
        }
        // A null bean, or one without items, removes the stored entry instead of writing an empty
        // one.
        if (orgConfigBean == null || orgConfigBean.configs.isNullOrEmpty()) {
            KV.clear(getSaveKey())
        } else {
            val configJson = orgConfigBean.toJson()
            KV.set(getSaveKey(), configJson)
        }
    }

    fun reloadConfig() {
        val orgConfigJson = KV.get(getSaveKey(), "")
        // When nothing is stored for this organization, the map keeps its current contents.
        if(orgConfigJson.isEmpty()){
            return
        }
        val orgConfig = try {
            Gson().fromJson(orgConfigJson, OrgConfigBean::class.java)
        } catch (e: Exception) {
            null
        }
        // A parse failure arrives here as null, so the map ends up empty.
        mCurrentOrgConfig.clear()
        orgConfig?.configs?.forEach {
            mCurrentOrgConfig[it.config_id] = it
        }
    }

    private fun getSaveKey(): String {
        // The key is the prefix org plus the selected organization id, so id 42 gives org42. Save
        // and reload must run while the same organization is selected.
        return "org${LoginManager.getSelectOrgId()}"
    }

    /**
     * This reads storage directly rather than the map, so it reflects the last save even after
     * clearOrgConfig.
     */
    fun isCanSetAudioCourseForOrg(): Boolean {
        val orgConfigJson = KV.get(getSaveKey(), "")
        if(orgConfigJson.isEmpty()){
            return false
        }
        val orgConfig = try {
            Gson().fromJson(orgConfigJson, OrgConfigBean::class.java)
        } catch (e: Exception) {
            null
        }
        orgConfig?.configs?.forEach {
            // The content is split on commas and matched exactly: 2,1 gives true, while 11 gives
            // false.
            if(it.config_id=="3" && it.config_content.split(",").contains("1")){
                return true
            }
        }
        return false
    }


    /**
     * Empties only the in-memory map; the stored JSON stays, and reloadConfig can restore it.
     */
    fun clearOrgConfig() {
        mCurrentOrgConfig.clear()
    }

    fun getCurrentOrgConfig(): HashMap<String, OrgConfigItemBean> = mCurrentOrgConfig

    private fun getImageUrlByKey(key: String): String? {
        // A missing key, a null content or an empty content all yield null, so callers need only
        // one null check.
        return if (mCurrentOrgConfig.containsKey(key)) {
            mCurrentOrgConfig[key]?.config_content.run {
                if (this.isNullOrEmpty()) {
                    null
                } else {
                    this
                }
            }
        } else {
            null
        }
    }

    fun getSplashBackgroundImageUrl(): String? {
        return if (LoginManager.isLoggedIn()) {
            getImageUrlByKey("1001")
        } else {
            null
        }
    }


    fun getSplashLogoImageUrl(): String? {
        return if (LoginManager.isLoggedIn()) {
            getImageUrlByKey("1002")
        } else {
            null
        }
    }

    fun getManagementBannerImageUrl(): String? = getImageUrlByKey("1101")

    fun getClassCourseMenuImageUrl(): String? = getImageUrlByKey("1102")

    fun getMicroMenuImageUrl(): String? = getImageUrlByKey("1103")

    fun getMaterialMenuImageUrl(): String? = getImageUrlByKey("1104")

    fun getMemberMenuImageUrl(): String? = getImageUrlByKey("1105")

    fun getAttendanceImageUrl(): String? = getImageUrlByKey("1110")

    fun getTuitionAccountImageUrl(): String? = getImageUrlByKey("1106")

    fun getCommunicationAccountImageUrl(): String? = getImageUrlByKey("1107")

    fun getOrgLogoImageUrl(): String? = getImageUrlByKey("1108")

    fun getUploadBgImageUrl(): String? = getImageUrlByKey("1109")

    fun getTeachingBannerImageUrl(): String? = getImageUrlByKey("1201")

    fun getTeachingMicroImageUrl(): String? = getImageUrlByKey("1202")

    fun getTeachingMaterialsImageUrl(): String? = getImageUrlByKey("1203")

    fun getTeachingHomeworkImageUrl(): String? = getImageUrlByKey("1204")

    fun getTeachingQAImageUrl(): String? = getImageUrlByKey("1205")

    fun getMineBgImageUrl(): String? = getImageUrlByKey("1301")



    // Callers read these getters as properties too.
    val splashBackgroundImageUrl: String? @JvmName("splashBackgroundImageUrlProperty") get() = getSplashBackgroundImageUrl()
    val splashLogoImageUrl: String? @JvmName("splashLogoImageUrlProperty") get() = getSplashLogoImageUrl()
    val managementBannerImageUrl: String? @JvmName("managementBannerImageUrlProperty") get() = getManagementBannerImageUrl()
    val classCourseMenuImageUrl: String? @JvmName("classCourseMenuImageUrlProperty") get() = getClassCourseMenuImageUrl()
    val microMenuImageUrl: String? @JvmName("microMenuImageUrlProperty") get() = getMicroMenuImageUrl()
    val materialMenuImageUrl: String? @JvmName("materialMenuImageUrlProperty") get() = getMaterialMenuImageUrl()
    val memberMenuImageUrl: String? @JvmName("memberMenuImageUrlProperty") get() = getMemberMenuImageUrl()
    val attendanceImageUrl: String? @JvmName("attendanceImageUrlProperty") get() = getAttendanceImageUrl()
    val tuitionAccountImageUrl: String? @JvmName("tuitionAccountImageUrlProperty") get() = getTuitionAccountImageUrl()
    val communicationAccountImageUrl: String? @JvmName("communicationAccountImageUrlProperty") get() = getCommunicationAccountImageUrl()
    val uploadBgImageUrl: String? @JvmName("uploadBgImageUrlProperty") get() = getUploadBgImageUrl()
}
