/*
 * Pairs a grade id string with its grade name.
 */
package com.dalvator.teacher.modules.mine.bean

data class GradeBean(
    val grade_id: String,
    val grade_name: String
)
