/*
 * Pairs a title string with a read-only list of BeanItem entries.
 */
package com.dalvator.teacher.bean

data class GradeGroup(
    val items: List<BeanItem>,
    val title: String
)
