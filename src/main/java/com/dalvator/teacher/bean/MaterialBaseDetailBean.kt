/*
 * Extends the brief material bean with author, format, timestamp, file and zip fields that Gson
 * fills from snake_case keys, and allows copying only when isSelfCreate reports false.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

open class MaterialBaseDetailBean(
    @SerializedName("author_user_id")
    var authorUserId: String? = "",
    @SerializedName("material_format_type")
    var materialFormatType: String? = "",
    @SerializedName("creation_time")
    var creationTime: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("update_time")
    var updateTime: String? = "",
    @SerializedName("file_id")
    var fileId: String? = "",
    @SerializedName("file_zip")
    var file_zip: fileZip? = null
) : MaterialBriefBean() {

    // 非自己创建的资源才能拷贝
    fun canCopy(): Boolean {
        return !isSelfCreate()
    }
}
