/*
 * Holds an optional title text and an optional integer type, both defaulting to null.
 */
package com.dalvator.teacher.modules.coach.bean

data class CourseApplicantListTitleBean(var titleText: String? = null, var type: Int? = null)
