/*
 * Gson unwraps the "material_page_comments" array into a list of MaterialPageCommentBean.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

/**
 * There is no default here, so an absent key leaves the list null.
 */
data class MaterialPageCommentsWrapBean(
    @SerializedName("material_page_comments")
    var materialPageComments: List<MaterialPageCommentBean>?
) {
    override fun toString(): String {
        return "MaterialPageCommentsWrapBean(materialPageComments=$materialPageComments)"
    }
}
