/*
 * Gives a title to a list of GradeBean items, nested under GradeEntity.
 */
package com.dalvator.teacher.modules.mine.bean

data class GradeGroup(
    val items: List<GradeBean>,
    val title: String
)
