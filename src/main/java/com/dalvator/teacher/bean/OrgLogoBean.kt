package com.dalvator.teacher.bean

/**
 * 机构logo
 */
data class OrgLogoBean(
        val mes: String? = null
)
