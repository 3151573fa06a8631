/*
 * Row data carrying one title string, which the adapter binds through MaterialTypeTitleViewHolder.
 */
package com.dalvator.teacher.modules.material.ui.adapter

data class ItemTitleBean(
    val titleStr: String
)
