/*
 * Gson-mapped detail of one scheduled course: its content and time, a recorded video, course and
 * student material lists, student questions and binary records. Every field is nullable, so a
 * missing JSON key leaves a null and callers must check each list before use.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.RecordBean
import com.dalvator.teacher.bean.StudentQuestionBean

import java.util.ArrayList

data class CourseMaterialDetailBean(
    @SerializedName("course_schedule_id") var courseScheduleId: String?,
    @SerializedName("course_content") var courseContent: String?,
    @SerializedName("course_time") var courseTime: String?,
    @SerializedName("record_video") var recordVideo: RecordBean?,
    @SerializedName("course_materials")
    var courseMaterials: ArrayList<MaterialBriefBean>?,
    @SerializedName("student_materials")
    var studentMaterials: ArrayList<MaterialBriefBean>?,
    @SerializedName("student_questions")
    var studentQuestions: ArrayList<StudentQuestionBean>?,
    @SerializedName("binary_records")
    var binaryRecords: ArrayList<BinaryRecordBean>?

) {
    /**
     * Replaces the data-class default so the recorded video prints under the label
     * checkRecordVideo instead of its property name; string fields are quoted, so a null one
     * prints as 'null'.
     */
    override fun toString(): String {
        return "CourseMaterialDetailBean(courseScheduleId='$courseScheduleId', courseContent='$courseContent', courseTime='$courseTime', checkRecordVideo=$recordVideo, courseMaterials=$courseMaterials, studentMaterials=$studentMaterials, studentQuestions=$studentQuestions, binaryRecords=$binaryRecords)"
    }

}
