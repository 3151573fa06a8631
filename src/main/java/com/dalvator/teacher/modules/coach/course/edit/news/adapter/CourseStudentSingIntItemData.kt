/*
 * One student's sign-in row: avatar URL, name and sign-in flags, empty by default.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseStudentSingIntItemData(
    val userImgUrl: String?,
    val userName: String?,
    var signInStatus: ArrayList<Boolean> = arrayListOf()
)
