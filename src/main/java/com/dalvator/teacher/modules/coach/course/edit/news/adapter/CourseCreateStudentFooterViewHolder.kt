/*
 * Binds the footer row of the create-course student list. When the inflated root is a TextView, it
 * shows the bean's message there. When the bean gives a positive footer height, it resizes the
 * row.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean

/**
 *<p>
 *创建课程页面的学生列表 底部
 *</p>
 */
class CourseCreateStudentFooterViewHolder(val rootView: View, mAdapter: BaseAdapter?=null) : RecyclerView.ViewHolder(rootView) {

    companion object {
        const val layoutId = R.layout.item_of_course_student_footer
    }

    fun setViewData(bean: CourseStudentFooterBean) {
        // A null or empty message leaves the view's current text, which may be text from an
        // earlier bind.
        if (rootView is TextView){
            if (!bean.message.isNullOrEmpty()){
                rootView.text = bean.message
            }
        }
        // A null height or one of 0 or less skips resizing, so the row keeps its current height.
        bean.footerHeight?.let {
            if (it>0){
                rootView.adjustHeight(it)
            }
        }

    }
}
