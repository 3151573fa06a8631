/*
 * Recursive category tree node with optional child nodes, a material count kept as text, and a
 * mutable selection flag.
 */
package com.dalvator.teacher.modules.material.bean

import java.util.ArrayList

data class CategoriesDetailNodeBean(
    val node_id: String,
    val node_name: String,
    val nodes: ArrayList<CategoriesDetailNodeBean>?,
    val number_of_materials_in_node: String,
    var mIsSelect: Boolean = false
)
