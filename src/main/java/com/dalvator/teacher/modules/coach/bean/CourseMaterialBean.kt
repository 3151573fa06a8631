/*
 * Gson model of one course material: its ids, checksum, name, creator, creation time, file type
 * and size, and its attached file items. The class is open so other types can extend it.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

open class CourseMaterialBean(
    @SerializedName("material_id") var materialId: String = "",
    @SerializedName("raw_material_id") var rawMaterialId: String = "",
    @SerializedName("material_md5") var materialMd5: String? = "",
    @SerializedName("material_name") var materialName: String? = "",
    @SerializedName("created_by") var createdBy: Any? = null,
    @SerializedName("created_at") var createdAt: String? = "",
    @SerializedName("file_items") var fileItems: MutableList<FileOutClassBean>? = null,
    @SerializedName("material_file_type") var materialFileType: String? = "",
    @SerializedName("material_file_size") var materialFileSize: String? = ""
) {
    /**
     * Prints all nine fields. The string fields are quoted, while createdBy and fileItems print
     * bare through their own toString.
     */
    override fun toString(): String {
        return "CourseMaterialBean(materialId='$materialId', rawMaterialId='$rawMaterialId', materialMd5='$materialMd5', " +
                "materialName='$materialName', createdBy=$createdBy, createdAt='$createdAt', fileItems=$fileItems, " +
                "materialFileType='$materialFileType', materialFileSize='$materialFileSize')"
    }
}
