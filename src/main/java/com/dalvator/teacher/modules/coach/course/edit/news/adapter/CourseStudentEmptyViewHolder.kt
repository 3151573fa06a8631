/*
 * Binds a row whose only content is the message of a CourseStudentListEmpty, written into its
 * single text view.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseStudentEmptyViewHolder(val rootView:View, val mAdapter: BaseAdapter):RecyclerView.ViewHolder(rootView){
    companion object {
        const val layoutId = R.layout.item_of_course_student_empty
    }
    private val emptyItemTV:TextView = rootView.findViewById(R.id.emptyItemTV)
    fun setViewData(dataBean:CourseStudentListEmpty){
        emptyItemTV.text = dataBean.message
    }
}
