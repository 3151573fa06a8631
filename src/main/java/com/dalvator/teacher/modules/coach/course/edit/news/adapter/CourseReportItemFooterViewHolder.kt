/*
 * Binds a footer row: three TextViews are resolved once at construction and setViewData copies the
 * left title, right key and right value of a CourseReportItemFooterData into them.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseReportItemFooterViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    companion object {
        @JvmField
        @LayoutRes
        val layoutId = R.layout.item_of_course_report_item_total
    }

    private val leftTitleTV:TextView = rootView.findViewById(R.id.leftTitleTV)
    private val rightValueTV:TextView = rootView.findViewById(R.id.rightValueTV)
    private val rightKeyTV:TextView = rootView.findViewById(R.id.rightKeyTV)

    /**
     * Every field is written on each bind, so a recycled holder keeps no text from its previous
     * bean.
     */
    fun setViewData(bean: CourseReportItemFooterData) {
        rightKeyTV.text=bean.rightKey
        rightValueTV.text=bean.rightValue
        leftTitleTV.text=bean.leftTitleStr
    }

}
