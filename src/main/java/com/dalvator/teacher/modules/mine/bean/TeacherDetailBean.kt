/*
 * Holds a teacher's profile details for Gson, where each @SerializedName maps a snake_case JSON
 * key onto a camelCase property. The nullable types let region, lectureDetail and the three lists
 * hold null, while the other fields are typed non-null.
 */
package com.dalvator.teacher.modules.mine.bean

import com.google.gson.annotations.SerializedName

/**
 * Equality, hashCode and copy come only from these constructor properties, so any state inherited
 * from UserBriefInfoBean takes no part in them.
 */
data class TeacherDetailBean(

        @SerializedName("wx_number")
        var wxNumber: String,

        @SerializedName("finish_count")
        var finishCount: Int,

        @SerializedName("teach_year")
        var teachYear: String,

        @SerializedName("region")
        var region: Region?,

        @SerializedName("live_profile_background")
        var liveProfileBackground: String,

        @SerializedName("teach_material")
        var teachMaterial: List<TeachMaterial>?,
        @SerializedName("good_subjects")
        var goodSubjects: List<GoodSubjects>?,

        @SerializedName("teach_grades")
        var teachGrades: List<TeachGrades>?,

        @SerializedName("lecture_detail")
        var lectureDetail: LectureDetail?

) : UserBriefInfoBean() {

    /**
     * Prints only the nine properties declared here, so nothing inherited from UserBriefInfoBean
     * appears in the output.
     */
    override fun toString(): String {
        return "TeacherDetailBean(wxNumber='$wxNumber', finishCount=$finishCount, teachYear='$teachYear', region=$region, liveProfileBackground='$liveProfileBackground', teachMaterial=$teachMaterial, goodSubjects=$goodSubjects, teachGrades=$teachGrades, lectureDetail=$lectureDetail)"
    }
}
