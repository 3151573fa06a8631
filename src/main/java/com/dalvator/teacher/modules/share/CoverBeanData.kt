/*
 * Holds one cover choice: its image resources and selection state.
 */
package com.dalvator.teacher.modules.share

data class CoverBeanData(
    val imgRes: Int, //图片资源id
    var isSelected: Boolean = false,
    val bigImgRes: Int, //大图,海报背景
    val shareBgRes: Int //分享面板图
)
