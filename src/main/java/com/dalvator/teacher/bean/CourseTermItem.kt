/*
 * Wraps a course term as a selectable option, and the selection state is kept in a mutable field
 * that setSelect changes.
 */
package com.dalvator.teacher.bean

import com.dalvator.common.data.OptionItemEntity

data class CourseTermItem(
    val course_term_id: String,
    val course_term_name: String,
    var isSelected: Boolean
) : OptionItemEntity {
    override fun setSelect(isS: Boolean) {
        isSelected = isS
    }

    /**
     * Both the shown name and the id come straight from the term fields.
     */
    override fun getItemName(): String = course_term_name

    override fun getId(): String = course_term_id

    override fun itemIsSelected(): Boolean = isSelected
}
