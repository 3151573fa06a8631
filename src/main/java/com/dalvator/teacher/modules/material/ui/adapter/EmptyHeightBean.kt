/*
 * Row data for a spacer row, which the adapter maps to view type 1.
 */
package com.dalvator.teacher.modules.material.ui.adapter

data class EmptyHeightBean(
    val height: Int,
    val bgColor: Int? = null
)
