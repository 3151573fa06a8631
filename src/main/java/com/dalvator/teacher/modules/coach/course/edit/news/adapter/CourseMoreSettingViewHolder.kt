/*
 * Binds a CourseMoreSettingData to the more-settings row; its only work is to register, through
 * setNoDoubleClickCallback, a handler that runs handleClickedMoreSetting.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseMoreSettingViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_more_setting
    }

    fun setViewData(dataBean: CourseMoreSettingData) {
        // The callback is not nullable, so it is invoked without a check.
        rootView.setNoDoubleClickCallback {
            dataBean.handleClickedMoreSetting.invoke()
        }
    }
}
