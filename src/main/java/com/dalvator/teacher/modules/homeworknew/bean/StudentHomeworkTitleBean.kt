/*
 * Holds one title string. Equality and hashing come from the data class.
 */
package com.dalvator.teacher.modules.homeworknew.bean

data class StudentHomeworkTitleBean (
    val titleStr: String
)
