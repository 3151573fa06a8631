/*
 * Describes one course homework entry for a list, with counts kept as strings and a click callback
 * receiving the course content and homework id.
 */
package com.dalvator.teacher.modules.homeworknew.bean

data class CourseHomeworkBean(
    //课堂上完成的人数
    val bystander_size: String,
    val homework_id: String,
    val course_content: String,
    val created_at: String,
    //待批改人数
    val current_size: String,
    val new_submit: String,//0没有新的提交,1有新的提交
    //应交人数
    val reach_num: String,
    val schedule_id: String?,
    //已交人数
    val submit_num: String,
    val title: String,
    var timeFormat: String?,
    var handleItemClicked: ((course_content: String, homework_id: String) -> Unit)
)
