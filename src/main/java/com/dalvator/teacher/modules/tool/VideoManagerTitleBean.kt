/*
 * Data for one title row: text, subtitle, arrow and local flag.
 */
package com.dalvator.teacher.modules.tool

data class VideoManagerTitleBean(
    val mtitle: String,
    val isShowMore: Boolean = true,
    val subTitle: String? = null,
    var isLocalVideo:Boolean,
)
