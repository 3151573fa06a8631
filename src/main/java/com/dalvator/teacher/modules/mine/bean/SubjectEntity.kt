package com.dalvator.teacher.modules.mine.bean

/**
 * 所有科目 bean
 */
data class SubjectEntity(
    val subjects: List<Subject>
)
