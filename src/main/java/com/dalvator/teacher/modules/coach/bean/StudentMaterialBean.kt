/*
 * Adds a Gson-mapped student_material_records value of any type to CourseMaterialBean. Equality
 * and hashing here rest on that one value alone.
 */
package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName

/**
 * description：学生资料
 */
data class StudentMaterialBean(
    @SerializedName("student_material_records")
    var studentMaterialRecords: Any? = null
) : CourseMaterialBean() {

    override fun toString(): String {
        return "CourseMaterialBean(materialId='$materialId', rawMaterialId='$rawMaterialId', materialMd5='$materialMd5', materialName='$materialName', createdBy=$createdBy, createdAt='$createdAt', fileItems=$fileItems, materialFileType='$materialFileType', materialFileSize='$materialFileSize')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Inherited fields are ignored, so two beans whose records are equal count as equal even
        // if their material ids differ.
        if (other is StudentMaterialBean) return studentMaterialRecords == other.studentMaterialRecords
        return false
    }

    override fun hashCode(): Int {
        // Matches equals by hashing only the records; a null value hashes to 0.
        return studentMaterialRecords.hashCode()
    }
}
