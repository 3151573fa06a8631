/*
 * Adds page number and correlation fields to the file base record and reports item type 2, so
 * multi-type lists can tell these entries apart.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

open class FileBriefBean(
    @SerializedName("material_page_id")
    var materialPageId: String? = null,
    @SerializedName("material_page_number")
    var materialPageNumber: String? = null,
    @SerializedName("correlations")
    var correlations: ArrayList<Correlation>? = null
) : FileBaseBean(), MultiItemEntity {
    override fun getItemType(): Int {
        return 2
    }
}
