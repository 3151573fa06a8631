package com.dalvator.teacher.modules.coach.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.FileBriefBean

/**
 *  description ： 班级详情
 */
data class CourseMoreDetailBean(
    @SerializedName("course_id")
    var courseId: String? = "",
    @SerializedName("course_name")
    var courseName: String? = "",
    @SerializedName("course_prototype_id")
    var coursePrototypeId: String? = "",
    @SerializedName("for_grade")
    var forGrade: String? = "",
    @SerializedName("taught_by_user_id")
    var taughtByUserId: String? = null,
    @SerializedName("for_subject")
    var forSubject: String? = "",
    @SerializedName("course_level")
    var courseLevel: String? = "",
    @SerializedName("course_duration")
    var courseDuration: String? = "",
    @SerializedName("capacity")
    var capacity: String? = "",
    @SerializedName("creation_time")
    var creationTime: String? = "",
    @SerializedName("course_start_time")
    var courseStartTime: String? = "",
    @SerializedName("course_end_time")
    var courseEndTime: String? = "",
    @SerializedName("material_types")
    var materialTypes: String? = "",
    @SerializedName("product_id")
    var productId: String? = "",
    @SerializedName("course_created_by")
    var courseCreatedBy: String? = "",
    @SerializedName("number_of_course_schedules")
    var numberOfCourseSchedules: String? = "",
    @SerializedName("course_category_type")
    var courseCategoryType: String? = "",
    @SerializedName("title_img_path")
    var titleImgPath: String? = "",//课程封面
    @SerializedName("course_term")
    var courseTerm: String? = "",//学期
    @SerializedName("is_series")
    var isSeries: String? = "",
    @SerializedName("teaching_material")
    var teachingMaterial: String? = "",
    @SerializedName("difficult_index")
    var difficultIndex: String? = "",
    @SerializedName("teaching_target_comments")
    var teachingTargetComments: String? = "",
    @SerializedName("teaching_target_images")
    var teachingTargetImages: List<FileBriefBean>? = null,
    @SerializedName("province_id")
    var provinceId: String? = "",
    @SerializedName("city_id")
    var cityId: String? = "",
    @SerializedName("course_done_progress")
    var courseDoneProgress: String? = "",


    @SerializedName("title_img_url")
    var titleImgUrl: String? = "",
    @SerializedName("grade_name")
    var gradeName: String? = "",
    @SerializedName("subject_name")
    var subjectName: String? = "",
    @SerializedName("course_term_name")
    var courseTermName: String? = "",
    @SerializedName("teaching_material_name")
    var teachingMaterialName: String? = "",
    @SerializedName("difficult_index_name")
    var difficultIndexName: String? = "",
    @SerializedName("is_temporary")
    var isTemporary: String? = "",
    @SerializedName("course_category_type_name")
    var courseCategoryTypeName: String? = "",

    var description: List<Description>? = null//描述
)
