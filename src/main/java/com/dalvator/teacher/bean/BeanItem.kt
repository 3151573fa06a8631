/*
 * Pairs a numeric grade id with its display name.
 */
package com.dalvator.teacher.bean

data class BeanItem(val grade_id: Int, val grade_name: String)
