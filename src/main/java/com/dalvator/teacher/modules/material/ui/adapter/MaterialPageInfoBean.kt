/*
 * Pairs a file bean and page position with a String-taking callback; equality also compares that
 * callback.
 */
package com.dalvator.teacher.modules.material.ui.adapter

import com.dalvator.teacher.modules.material.bean.FileOutClassBean

data class MaterialPageInfoBean(
        val fileBean: FileOutClassBean,
        val currentPage: Int,
        val pageCount: Int,
        val onLessonPlanClicked: (String) -> Unit
)
