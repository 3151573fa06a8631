/*
 * Draws a divider row from CourseLineData: setViewData colours the row with the data's colour
 * resource and sets its height from a dp value.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class CourseItemLineHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_line
    }

    fun setViewData(dataBean: CourseLineData) {
        rootView.setBackgroundColor(mAdapter.context.getColorExt(dataBean.lineColor))
        // dp2px converts through the adapter's context, so the default 1 dp line becomes a
        // device-specific pixel height.
        rootView.adjustHeight(DisplayUtils.dp2px(mAdapter.context, dataBean.lineHeightDP))
    }
}
