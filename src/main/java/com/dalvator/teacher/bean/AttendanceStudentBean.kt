/*
 * One student's attendance row, plus a mutable selection flag.
 */
package com.dalvator.teacher.bean

data class AttendanceStudentBean( val attendance: TeacherAttendanceStateBean?,
                                  val image_file_addr: String?,
                                  val user_id: String,
                                  val user_name: String,
                                  val class_hour: String?,
                                  val class_hour_remain: String?,
                                  val bystander: String
) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var mIsSelect = false

    /**
     * Only exactly "1" yields true.
     */
    fun isBystander() : Boolean {
        return bystander == "1"
    }

}
