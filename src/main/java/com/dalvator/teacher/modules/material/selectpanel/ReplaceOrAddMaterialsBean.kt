package com.dalvator.teacher.modules.material.selectpanel

/**
 * 录课状态下，替换or增加是否可用按钮
 */
data class ReplaceOrAddMaterialsBean(val isAdd: Boolean, val onButtonClickListener: () -> Unit)
