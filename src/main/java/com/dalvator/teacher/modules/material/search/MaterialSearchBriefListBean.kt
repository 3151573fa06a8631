/*
 * Holds one search result as parsed by Gson: the count, kept as a string, and the list of matched
 * materials.
 */
package com.dalvator.teacher.modules.material.search

import com.google.gson.annotations.SerializedName

data class MaterialSearchBriefListBean(
        @SerializedName("count") var count: String?,
        @SerializedName("materials") var materials: List<MaterialSearchBriefBean>?
) {
    override fun toString(): String {
        return "MaterialBriefListBean(count=$count, materials=$materials)"
    }
}
