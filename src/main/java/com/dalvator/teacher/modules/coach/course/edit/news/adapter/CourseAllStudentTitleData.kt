/*
 * Title row data: total student count, course schedule id, a mutable filter-mode flag, and three
 * callbacks for quick class creation, student filtering and ordering.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

data class CourseAllStudentTitleData(val allStudentCount: Int = 0,
                                     val mCourseScheduleId:String,
                                     var isOnFilter: Boolean = false, //是否处于筛选模式
                                     val handleQuickCreateClassClicked: () -> Unit,
                                     val handleUserClickFilterStudent: () -> Unit,
                                     val handleOrderViewCLicked: () -> Unit)
