/*
 * Gson-mapped holder for the count string and the books list of MaterialBriefBean entries.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.MaterialBriefBean

data class MaterialBookBriefListBean(
        @SerializedName("count")
        var count: String?,
        @SerializedName("books")
        var books: List<MaterialBriefBean>?
) {
  override fun toString(): String {
    return "MaterialBriefListBean(count=$count, materials=$books)"
  }
}
