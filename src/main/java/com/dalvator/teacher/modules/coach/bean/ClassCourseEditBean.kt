package com.dalvator.teacher.modules.coach.bean

/**
 * Every field is nullable; the inline notes mark only courseScheduleID as required.
 */
data class ClassCourseEditBean(
    var courseID: String? = null,//	选填	课程模板id：是否修改课程模板
    var courseScheduleID: String? = null,// 必填	课节id：是否修改课节信息
    var className: String? = null,//否	上课教室
    var teacherID: String? = null,//	选填	老师id：是否修改上课老师
    var mPopupId: Int? = null,
    var gradeID: String? = null,
    var subjectID: String? = null,
    var roomID: String? = null

)
