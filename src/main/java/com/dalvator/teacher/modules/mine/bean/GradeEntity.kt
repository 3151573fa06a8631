/*
 * Wraps the list of GradeGroup sections, each holding its GradeBean items.
 */
package com.dalvator.teacher.modules.mine.bean

data class GradeEntity(
        val grade_groups: List<GradeGroup>
)
