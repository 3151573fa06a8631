/*
 * Row data carrying only a material id, which the adapter binds through
 * MaterialClassifyViewHolder.
 */
package com.dalvator.teacher.modules.material.ui.adapter

data class MaterialClassifyBean(
    val materialId: String
)
