/*
 * Holds one feed material record as Gson maps it from snake_case JSON keys; every field is
 * nullable, so a missing key leaves it null.
 */
package com.dalvator.teacher.modules.material.feed

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.FileBaseBean

data class FeedMaterialBean(
        @SerializedName("material_id")
        var materialId: String?,
        @SerializedName("raw_material_id")
        var rawMaterialId: String?,
        @SerializedName("material_name")
        var materialName: String?,
        @SerializedName("created_by")
        var createdBy: String?,
        @SerializedName("files")
        var files: FileBaseBean?
)
