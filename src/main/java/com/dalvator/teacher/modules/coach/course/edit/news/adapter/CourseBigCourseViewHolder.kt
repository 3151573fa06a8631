/*
 * Binds a big-course row, showing 是 when the course detail reports a special big course and 否
 * otherwise.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseBigCourseViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {


    companion object {
        @JvmField
        val layoutId = R.layout.item_of_big_course_new
    }

    private val stateTextView = rootView.findViewById<TextView>(R.id.stateTextView)

    fun setViewData(
        dataBean: BigCourseBean
    ) {
        // 设置数据
        if (dataBean.mCourseDetailBean.isSpecialBigCourse()) {
            // Both branches assign the text, so a reused holder never shows the value from its
            // previous row.
            stateTextView.text = "是"
        } else {
            stateTextView.text = "否"
        }

    }

}
