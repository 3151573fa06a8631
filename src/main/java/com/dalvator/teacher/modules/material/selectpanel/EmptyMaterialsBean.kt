package com.dalvator.teacher.modules.material.selectpanel

/**
 * 素材为空时的标识 bean
 */
data class EmptyMaterialsBean(val isEmpty: Boolean)
