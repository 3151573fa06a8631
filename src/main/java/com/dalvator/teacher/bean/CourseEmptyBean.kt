/*
 * Data holder for an optional message, which is null by default.
 */
package com.dalvator.teacher.bean

data class CourseEmptyBean(val message: String? = null)
