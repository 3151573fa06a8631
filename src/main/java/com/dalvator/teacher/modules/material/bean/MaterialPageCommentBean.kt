/*
 * Gson maps one comment record on a material page from snake_case JSON keys onto these fields.
 * Creator details and the list of Comment entries are nested beans, and isMeComment checks
 * ownership against the id held by LoginManager.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Keys missing
 * from the JSON therefore keep "" or null, while an explicit JSON null still sets null.
 */
data class MaterialPageCommentBean(
    @SerializedName("material_id")
    var materialId: String? = "",
    @SerializedName("material_page_id")
    var materialPageId: String? = "",
    @SerializedName("material_page_comment_id")
    var materialPageCommentId: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("created_by")
    var createdBy: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("updated_by")
    var updatedBy: String? = "",
    @SerializedName("deleted_at")
    var deletedAt: String? = "",
    @SerializedName("deleted_by")
    var deletedBy: String? = "",
    @SerializedName("heart")
    var heart: String? = "",
    @SerializedName("created_by_user_info")
    var createdByUserInfo: UserBriefInfoBean? = null,
    @SerializedName("comment_data")
    var commentData: ArrayList<Comment>? = null
) {
    /**
     * Without creator info the left side is null, so this is true only when LoginManager.getUserId() is
     * null too.
     */
    fun isMeComment()= createdByUserInfo?.userId== LoginManager.getUserId()
    /**
     * Nested beans and the comment list print through their own toString. String values are not
     * quoted, so an empty string and a missing value can look alike.
     */
    override fun toString(): String {
        return "MaterialPageCommentBean(materialId=$materialId, materialPageId=$materialPageId, createdAt=$createdAt, createdBy=$createdBy, updatedAt=$updatedAt, updatedBy=$updatedBy, deletedAt=$deletedAt, deletedBy=$deletedBy, heart=$heart, createdByUserInfo=$createdByUserInfo, commentData=$commentData)"
    }
}
