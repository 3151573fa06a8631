/*
 * Plain holder for one non-null title string, with no JSON name mapping.
 */
package com.dalvator.teacher.modules.material.bean

data class CourseMaterialDetailTitleBean(
    val title: String
)
