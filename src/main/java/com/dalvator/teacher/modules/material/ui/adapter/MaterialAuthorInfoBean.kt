/*
 * Row data for the author block: an edit flag, the detail record and two click callbacks, all
 * handed to MaterialDetailTeacherInfoViewHolder.
 */
package com.dalvator.teacher.modules.material.ui.adapter

import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean

data class MaterialAuthorInfoBean(
    val mIsCanEdit: Boolean,
    val detailBean: MaterialDetailOutClassBean,
    val onLikeViewClicked: () -> Unit,
    val onCopyViewClicked: () -> Unit
)
