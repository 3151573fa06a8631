/*
 * Holds one popup menu entry: an icon resource, a label and an optional click action.
 */
package com.dalvator.teacher.common.popupwindow

data class PopupMenuItem(
    val iconRes: Int, // 图标资源
    val text: String, // 文本内容
    val onItemClick: (() -> Unit)? = null // 点击回调
)
