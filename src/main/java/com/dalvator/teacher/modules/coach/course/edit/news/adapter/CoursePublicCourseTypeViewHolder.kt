/*
 * Shows a course's public type as text in one view, chosen from allowBystander on the course
 * detail bean that PublicTypeBean wraps.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

/**
 *
 *
 * 是否公开课型
 */
class CoursePublicCourseTypeViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object{
        @JvmField
        val layoutId = R.layout.item_of_course_public_type
    }

    private val stateTextView = rootView.findViewById<TextView>(R.id.stateTextView)

    fun setViewData(dataBean: PublicTypeBean) {
        // For example, "1" shows 允许旁听 and "2" shows 完全公开, while "0", null and any other value all
        // show 否.
        when(dataBean.mCourseDetailBean.allowBystander){
            "0"->{
                stateTextView.setText("否")
            }
            "1"->{
                stateTextView.setText("允许旁听")
            }
            "2"->{
                stateTextView.setText("完全公开")
            }
            else->{
                stateTextView.setText("否")
            }
        }
    }
}
