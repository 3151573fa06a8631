/*
 * Holds a summary of one teaching material as read from JSON through Gson's field-name
 * annotations, plus helpers that turn the raw fields into display text and state checks. Most
 * flags and counts arrive as strings, and the flag checks pass only for the exact string "1". The
 * file-processing state is an Int checked against the companion constants. Some helpers compare
 * fields with the logged-in user held by LoginManager. The last two constructor fields have no
 * JSON name and hold selection state kept only on the client.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.common.utils.CollectionUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.MaterialType
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * Every constructor parameter has a default, so Kotlin also gives the class a no-argument
 * constructor. The class is open, and subclasses may override getPreViewImageUrl and
 * getUpdateMoreInfo.
 */
open class MaterialBriefBean(
    /**
     * 材料ID
     */
    @SerializedName("material_id")
    var materialId: String? = "",

    /*
     * 材料创建者
     * */
    @SerializedName("created_by_user")
    var createdByUser: UserBriefInfoBean? = null,

    /*
     * 材料上次更新用户信息
     * */
    @SerializedName("updated_by_user")
    var updatedByUser: UserBriefInfoBean? = null,

    /**
     * 原始材料ID
     */
    @SerializedName("raw_material_id")
    var rawMaterialId: String? = "",

    /**
     * 材料名称
     */
    @SerializedName("material_name")
    var materialName: String? ="",
    /**
     * 材料类型
     */
    @SerializedName("material_type")
    var materialType: String? = "",
    /**
     * 材料页码
     */
    @SerializedName("number_of_page")
    var numberOfPage: String? = "",

    /**
     * 材料介绍
     */
    @SerializedName("introduce")
    var introduce: String? = "",
    /**
     * 点赞数
     */
    @SerializedName("heart")
    var heart: String? = "",
    /**
     * 分享数
     */
    @SerializedName("share")
    var share: String? = "",
    /**
     * 收藏数
     */
    @SerializedName("save")
    var save: String? = "",
    /*
    * 材料更新负责人id
    * */
    @SerializedName("updated_by")
    var updatedBy: String? = "",
    /**
     * 更新时间
     */
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    /*
    * 是否被选中
    * */
    @SerializedName("is_selected")
    var isSelected: Int? = -1,
    /*
    * 资料文件类型
    * */
    @SerializedName("file_type")
    var fileType: String? = "",

    @SerializedName("grade_name")
    var gradeName: String? = "",

    @SerializedName("subject_name")
    var subjectName: String? = "",

    @SerializedName("course_term_name")
    var courseTermName: String? = "",


    /*
     * 资料文件大小
     * */
    @SerializedName("file_size")
    var fileSize: String? = "",

    /**
     * 材料处理状态
     */
    @SerializedName("material_process_state")
    var materialProcessState: Int? = -1,

    /**
     * 文件处理状态
     *   0-新建
     *   3-处理失败
     *   4-处理成功
     */
    @SerializedName("material_file_process_state")
    var materialFileProcessState: Int? = -1,

    /*
    * 是否已点赞 1-已点赞
    * */
    @SerializedName("hearted")
    var hearted: String? = "",

    @SerializedName("preview_image")
    var previewImage: PreviewImage? = null,

    /*
    * 1-公有，其他为私有
    * */
    @SerializedName("public")
    var public: String? = "0",

    /*
    * 父文件夹id
    * */
    @SerializedName("parent_dir_id")
    var parentDirId: String? = "",

    /*
    * 子材料数量
    * */
    @SerializedName("number_of_materials")
    var numberOfMaterials: Int? = -1,

    /*
   * 材料预览图列表
   * */
    @SerializedName("material_preview_images")
    var materialPreviewImages: MutableList<PreviewImage>? = null,

    /*
    * 前端字段，判断当前图表是否可以操作，false 为不可点击可操作
    **/
    var isCanLocalSelect : Boolean = true,

    var isLocalSelect :Boolean? = false //用于选择的资料是否已经是缓存本地


){
    // These are the values of materialFileProcessState that the transformation checks below
    // compare against.
    companion object{
        const val MATERIAL_FILE_PROCRESS_STATUS_NORMAL = 0  //初始状态，未处理过的
        const val MATERIAL_FILE_PROCRESS_STATUS_FAIL = 3  //转码失败
        const val MATERIAL_FILE_PROCRESS_STATUS_SUCCESS = 4  //转码成功
    }


    // An exact string match, so null, "" or "0" all give false.
    fun isHearted(): Boolean {
        return "1" == hearted
    }

    // The default is "0", so a material counts as private unless the value is exactly "1".
    fun isPublic(): Boolean {
        return "1" == public
    }


    // A non-null previewImage wins even if its fileUrl is null. The list is used only when
    // previewImage is null, and then only its first entry. For example, with previewImage null and
    // a list [a, b], the result is a.fileUrl. The result is null when both are absent.
    open fun getPreViewImageUrl(): String? {
        if (previewImage != null) {
            return previewImage?.fileUrl
        } else {
            if (CollectionUtils.isNotEmpty(materialPreviewImages)) {
                return materialPreviewImages?.get(0)?.fileUrl
            }
        }
        return null
    }

    // A missing creator gives a null id, which matches only a null login id.
    fun isSelfCreate(): Boolean {
        return createdByUser?.userId == LoginManager.userId
    }

    // Always starts with the "作者:" prefix. A null creator or nickname leaves just the prefix, and
    // the nickname is trimmed.
    fun getDescription(): String {
        val buffer = StringBuffer()
        buffer.append("作者:")
        buffer.append(createdByUser?.userNickName?.trim() ?: "")
        return buffer.toString()
    }

    // Builds "name date". The name comes from LoginManager when this user made the last update,
    // and from updatedByUser otherwise. An empty name drops both the name and its trailing space,
    // which leaves only the date text.
    open fun getUpdateMoreInfo(): String {
        val buffer = StringBuffer()
        if (updatedBy == LoginManager.userId) {
            if (!LoginManager.userName.isNullOrEmpty()) {
                buffer.append(LoginManager.userName)
                buffer.append(" ")
            }
        } else {
            if (!updatedByUser?.userName.isNullOrEmpty()) {
                buffer.append(updatedByUser?.userName)
                buffer.append(" ")
            }
        }
        buffer.append(TimeUtils.getYMDdotStr(updatedAt))
        return buffer.toString()
    }

    // A null type is replaced with "0" before the lookup.
    fun isSeries(): Boolean {
        return MaterialType.isSeries(materialType ?: "0")
    }

    fun isDefauleBankMaterial(): Boolean {
        // True only when the creator id equals this fixed literal. A null creator gives false.
        return createdByUser?.userId == "100000000"
    }

    fun getTypeWordStr(): String? {
        return MaterialType.getTypeWordStr(this.materialType)
    }
    // Leaves out updatedByUser, updatedBy, the grade, subject and term names, both process states
    // and isCanLocalSelect.
    override fun toString(): String {
        return "MaterialBriefBean(materialId=$materialId, createdByUser=$createdByUser, rawMaterialId=$rawMaterialId, materialName=$materialName, materialType=$materialType, numberOfPage=$numberOfPage, introduce=$introduce, heart=$heart, share=$share, save=$save, updatedAt=$updatedAt, isSelected=$isSelected, fileType=$fileType, fileSize=$fileSize, hearted=$hearted, previewImage=$previewImage, public=$public, parentDirId=$parentDirId, numberOfMaterials=$numberOfMaterials, materialPreviewImages=$materialPreviewImages, isLocalSelect=$isLocalSelect)"
    }

    fun getTypeColor(): Int {
        return MaterialType.getTypeColor(this.materialType)
    }

    // These are plain string equality checks against MaterialType constants, so a null type
    // matches none of them.
    fun isVideoOrAudio(): Boolean {
        // [3 : 视频  6 : 音频]
        return materialType == MaterialType.VIDEO || materialType == MaterialType.AUDIO
    }

    //  [3] 视频
    fun isVideoFile(): Boolean {
        return materialType == MaterialType.VIDEO
    }
    //  [6] 音频
    fun isAudioFile(): Boolean {
        return materialType == MaterialType.AUDIO
    }
    // [1] PPT
    fun isPPTMaterials(): Boolean {
        return materialType == MaterialType.SINGLE
    }

    // [4] 图片
    fun isImageMaterials(): Boolean {
        return materialType == MaterialType.IMAGE
    }

    // [22]  图片集
    fun isBookImagesMaterials(): Boolean {
        return materialType == MaterialType.BOOK_CROP_IMAGES
    }

    // Any type other than video or image counts as editable, a null type included.
    fun isCanEdit(): Boolean {
        //图片和视频不能改名和移动文件夹
        return materialType != MaterialType.VIDEO && materialType != MaterialType.IMAGE
    }

    // 未返回状态时也视为已处理完成
    fun isTransformationCompleted(): Boolean {


        // Null, 0, 3 and 4 count as complete. Any other value counts as not complete, for example
        // 1 or the constructor default -1.
        return materialFileProcessState == null ||
                materialFileProcessState == MATERIAL_FILE_PROCRESS_STATUS_NORMAL ||
                materialFileProcessState == MATERIAL_FILE_PROCRESS_STATUS_SUCCESS ||
                materialFileProcessState == MATERIAL_FILE_PROCRESS_STATUS_FAIL
    }

    /**
     * 转码成功
     */
    fun isTransformationSuccess(): Boolean {
        // Same as the completed check except that 3 is left out, so a failed file is complete but
        // not successful.
        return materialFileProcessState == null ||
                materialFileProcessState == MATERIAL_FILE_PROCRESS_STATUS_NORMAL ||
                materialFileProcessState == MATERIAL_FILE_PROCRESS_STATUS_SUCCESS
    }

    /**
     * 转码失败
     */
    fun isTransformationFailure(): Boolean {

        // Only exactly 3 counts as a failure, so a null state is not a failure.
        return materialFileProcessState == MATERIAL_FILE_PROCRESS_STATUS_FAIL
    }

    // The exact negation of isTransformationCompleted, so a state of 1 gives true and a null state
    // gives false.
    fun isTransformation(): Boolean {
        return !isTransformationCompleted()
    }

}
