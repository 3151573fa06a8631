/*
 * Binds the title row of the create-course student list by setting the bean's title as the text
 * when the inflated root is a TextView.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean

/**
 *<p>
 *创建课程页面的创建人adapter 标题
 *</p>
 */
class CourseCreateStudentTitleViewHolder(val rootView: View, mAdapter: BaseAdapter?=null) : RecyclerView.ViewHolder(rootView) {




    companion object {
        const val layoutId = R.layout.item_of_course_student_title
    }

    fun setViewData(bean: CourseStudentTitleBean) {
        // Other root views are left untouched. Unlike the footer, the title is assigned even when
        // it is empty.
        if (rootView is TextView){
            rootView.text=bean.title
        }

    }
}
