/*
 * Gson maps one student question record onto this class, linking each field to its snake_case JSON
 * key through SerializedName. Every constructor parameter has a default, so a no-argument
 * constructor exists, and keys missing from the JSON keep their defaults.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

data class StudentQuestionBean(
    @SerializedName("student_question_id")
    var studentQuestionId: String = "",
    @SerializedName("student_id")
    var studentId: String? = "",
    @SerializedName("course_id")
    var courseId: String? = "",
    @SerializedName("course_schedule_id")
    var courseScheduleId: String? = "",
    @SerializedName("question")
    var question: Any? = null,
    @SerializedName("created_by")
    var createdBy: String? = "",
    @SerializedName("created_at")
    var createdAt:String? = "",
    @SerializedName("answered_by")
    var answeredBy: String? = "",
    @SerializedName("answered_at")
    var answeredAt: String? = "",
    @SerializedName("student_last_view_at")
    var studentLastViewAt: String? = "",
    @SerializedName("lecture_last_view_at")
    var lectureLastViewAt: String? = "",
    @SerializedName("student_user_info")
    var studentUserInfo: UserBriefInfoBean? = null,
    @SerializedName("student")
    var student: UserBriefInfoBean? = null,
    @SerializedName("lecture_teacher_info")
    var lectureTeacherInfo: String? = ""
) {
    /**
     * This toString leaves out student, so two beans that differ only there print the same text
     * even though equals tells them apart.
     */
    override fun toString(): String {
        return "StudentQuetsionBean(studentQuestionId='$studentQuestionId', studentId='$studentId', courseId='$courseId', courseScheduleId='$courseScheduleId', question=$question, createdBy='$createdBy', createdAt=$createdAt, answeredBy='$answeredBy', answeredAt='$answeredAt', studentLastViewAt=$studentLastViewAt, lectureLastViewAt='$lectureLastViewAt', studentUserInfo=$studentUserInfo, lectureTeacherInfo=$lectureTeacherInfo)"
    }
}
