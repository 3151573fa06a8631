/*
 * Holds the material home response that Gson fills from the annotated JSON keys. It also flattens
 * the first few tabs into one mixed display list, with a parallel list giving each tab's title and
 * its start index in that list. Both getters build the lists lazily through initPublic, which
 * fills both together, so the first call to either getter prepares both. After that the cached
 * lists are returned as they are. equals and hashCode cover the declared properties and these two
 * derived lists.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

data class MaterialHomeBean(
        @SerializedName("user_info")
        var userInfo: UserBriefInfoBean?,
        @SerializedName("number_of_my_materials")
        var numberOfMyMaterials: String?,
        @SerializedName("number_of_teams")
        var numberOfTeams: String?,
        @SerializedName("number_of_hearts")
        internal var numberOfHearts: String?, // 已心形标记的资料数量
        @SerializedName("filters")
        var filters: Filters?,
        @SerializedName("tabs")
        var tabs: List<MaterialHomeTab>?,
        @SerializedName("public_material_next_page_param")
        var publicMaterialNextPageParam: Page?,

        private var publicMaterialBundleList: ArrayList<Any>? = null,
        private var publicTabs: ArrayList<MaterialHomeTabTitleBean>? = null
) {
    companion object {
        /**
         * At most this many leading tabs are flattened by initPublic; any tabs beyond it are left
         * out of both lists.
         */
        const val SHOW_TAB_SIZE = 3 // 显示的 tab 数量
        const val SIZE_OF_PRE_LINE = 3 // 每行显示的教材数量
    }

    fun getAllMaterialList(): List<Any>? {
        if (null == publicMaterialBundleList) {
            initPublic()
        }

        return publicMaterialBundleList
    }
    fun getAllPublicTitleTabs(): List<MaterialHomeTabTitleBean>? {
        if (null == publicTabs) {
            initPublic()
        }

        return publicTabs
    }

    /**
     * Both lists are set to non-null first, so even with no tabs the getters return empty lists
     * and initialization does not run again. Example with four tabs, A with 2 materials, B with
     * null materials and C with 3: size is 3. A gets title index 0 and adds 2 items plus a more
     * bean, for 3. B is skipped entirely. C gets title index 3 and adds 3 items plus a more bean,
     * for 7. D is never read.
     */
    private fun initPublic() {
        publicMaterialBundleList = ArrayList()
        publicTabs = ArrayList()
        if (tabs.isNullOrEmpty()) {
            return
        }
        // size is the smaller of SHOW_TAB_SIZE and the tab count, so indexing tabs never goes out
        // of range.
        var size = SHOW_TAB_SIZE
        if (tabs!!.size < SHOW_TAB_SIZE) {
            size = tabs!!.size
        }

        for (n in 0 until size) {
            val tab = tabs!![n]
            // A tab with null materials adds no title, no items and no more bean, so title indexes
            // stay aligned with the list.
            val mList = tab.materials ?: continue // 集合中不允许出现一个 null

            // 构建 TitleTabs
            publicTabs!!.add(MaterialHomeTabTitleBean(
                    tab.title,
                    publicMaterialBundleList!!.size
            ))

            // 构建 List
            publicMaterialBundleList!!.addAll(mList)

            // contains more message
            publicMaterialBundleList!!.add(MaterialHomeTabMoreBean(
                    tab.tipsForMore,
                    tab.title,
                    tab.tabType,
                    tab.filters,
                    tab.requestParamData
            ))
        }
    }

    /**
     * Only the user info, the counts and the filters are printed; tabs, the page param and the
     * cached lists are left out.
     */
    override fun toString(): String {
        return "MaterialHomeBean(userInfo=$userInfo, numberOfMyMaterials='$numberOfMyMaterials', numberOfTeams='$numberOfTeams', numberOfHeartedMeterials='$numberOfHearts', filters=$filters"
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other is MaterialHomeBean
                && userInfo == other.userInfo
                && numberOfMyMaterials == other.numberOfMyMaterials
                && numberOfTeams == other.numberOfTeams
                && numberOfHearts == other.numberOfHearts
                && filters == other.filters
                && tabs == other.tabs
                && publicMaterialNextPageParam == other.publicMaterialNextPageParam
                && publicMaterialBundleList == other.publicMaterialBundleList
                && publicTabs == other.publicTabs
    }

    /**
     * Uses the same nine properties as equals, with null counted as 0 and each step multiplied by
     * 31, so equal beans hash alike.
     */
    override fun hashCode(): Int {
        var result = userInfo?.hashCode() ?: 0
        result = 31 * result + (numberOfMyMaterials?.hashCode() ?: 0)
        result = 31 * result + (numberOfTeams?.hashCode() ?: 0)
        result = 31 * result + (numberOfHearts?.hashCode() ?: 0)
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + (tabs?.hashCode() ?: 0)
        result = 31 * result + (publicMaterialNextPageParam?.hashCode() ?: 0)
        result = 31 * result + (publicMaterialBundleList?.hashCode() ?: 0)
        result = 31 * result + (publicTabs?.hashCode() ?: 0)
        return result
    }
}
