/*
 * Shows a single tip message in one text view; setViewData only copies dataBean.message, so the
 * text changes only when the holder is bound again.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class OrgCourseTipViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

    private val tipTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.tipTextView)

    fun setViewData(dataBean: CourseOrgCourseData) {
        tipTextView.text = dataBean.message
    }

    companion object {
        @LayoutRes
        @JvmField
        val layoutId = R.layout.item_of_org_course_tip
    }
}
