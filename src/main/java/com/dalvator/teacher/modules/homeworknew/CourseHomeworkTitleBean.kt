/*
 * Holds one date header row's text for the homework list.
 */
package com.dalvator.teacher.modules.homeworknew

data class CourseHomeworkTitleBean(val createTime : String)
