package com.dalvator.teacher.modules.mine.bean

/**
 * 科目 bean
 */
data class Subject(
    val subject_id: String,
    val subject_name: String
)
