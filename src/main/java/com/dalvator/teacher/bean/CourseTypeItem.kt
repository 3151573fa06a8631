/*
 * Holds a course type's numeric id, its name and its description.
 */
package com.dalvator.teacher.bean

data class CourseTypeItem(
    val course_type_id: Int,
    val course_type_name: String,
    val description: String
)
