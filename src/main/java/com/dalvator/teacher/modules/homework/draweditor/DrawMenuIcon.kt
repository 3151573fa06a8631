/*
 * Holds a draw menu entry's title, resource id, category and code as immutable values.
 */
package com.dalvator.teacher.modules.homework.draweditor

data class DrawMenuIcon(
    val title: String,
    val resId: Int,
    val menuCategory: Int,
    val menuCode: Int
)
