/*
 * Groups one course's identifiers, text and sizes; every field is a String except joined, an Int.
 */
package com.dalvator.teacher.modules.mine.bean

data class NowTeachCourse(
    var course_id: String,
    var course_schedule_id: String,
    var course_content: String,
    var state_info: String,
    var teacher_profile: String,
    var teacher_info: String,
    var region: String,
    var subject_info: String,
    var current_size: String,
    var bystander_size: String,
    var joined: Int
)
