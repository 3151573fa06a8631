/*
 * Wraps a mutable ArrayList of CourseItemBean entries in one data holder.
 */
package com.dalvator.teacher.bean

data class CourseForLecturerBean(var courses: ArrayList<CourseItemBean>)
