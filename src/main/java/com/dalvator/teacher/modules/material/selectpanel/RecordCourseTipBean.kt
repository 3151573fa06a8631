package com.dalvator.teacher.modules.material.selectpanel

/**
 * 录课状态下，tip
 */
data class RecordCourseTipBean(val tipMessage: String)
