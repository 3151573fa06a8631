/*
 * Describes one material serial as Gson maps it from JSON: the serial's own ids, file type and
 * size, grade, subject and term, plus the brief records of the materials it groups. It extends
 * MaterialBriefBean, so it can be passed wherever a brief material is expected, and
 * MaterialSerialDetailWrapBean carries it under a wrapper key.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.MaterialBriefBean

/**
 * The generated equals, hashCode and copy use only these constructor properties, so fields
 * inherited from MaterialBriefBean take no part in them.
 */
data class MaterialSerialDetailBean(
    @SerializedName("auxiliary_material_id")
    var auxiliaryMaterialId: String? = "",
    @SerializedName("created_by")
    var createdBy: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("deleted_at")
    var deletedAt: String? = "",

    @SerializedName("file_id")
    var fileId: String?,

    @SerializedName("material_file_type")
    var materialFileType: Int?,

    @SerializedName("material_file_size")
    var materialFileSize: Int?,

    @SerializedName("grade_id")
    var gradeId: String?,

    @SerializedName("subject_id")
    var subjectId: String?,

    @SerializedName("course_term_id")
    var courseTermId: String?,
    @SerializedName("material_serial_id")
    var materialSerialId: String?,

    //材料集
    @SerializedName("materials")
    var materials: List<MaterialBriefBean>?

) : MaterialBriefBean() {
    /**
     * Replaces the generated toString so the output also lists the inherited MaterialBriefBean
     * fields, which a data class toString would leave out.
     */
    override fun toString(): String {
        return "MaterialSerialBean(rawMaterialId='$rawMaterialId', materialId='$materialId', auxiliaryMaterialId='$auxiliaryMaterialId', materialName='$materialName', createdBy='$createdBy', createdAt='$createdAt', deletedAt='$deletedAt', materialType='$materialType', fileId='$fileId', introduce='$introduce', numberOfPage='$numberOfPage', previewImage=$previewImage, materialFileType=$materialFileType, materialFileSize=$materialFileSize, materialFileProcessState=$materialFileProcessState, createdByUser=$createdByUser, updatedByUser=$updatedByUser, heart='$heart', share='$share', save='$save', hearted=$hearted, materialProcessState=$materialProcessState, gradeId='$gradeId', subjectId='$subjectId', courseTermId='$courseTermId', gradeName='$gradeName', subjectName='$subjectName', courseTermName='$courseTermName', updatedAt='$updatedAt', public='${public}', parentDirId='$parentDirId', materialSerialId='$materialSerialId', numberOfMaterials=$numberOfMaterials, materialPreviewImages=$materialPreviewImages, materials=$materials)"
    }
}
