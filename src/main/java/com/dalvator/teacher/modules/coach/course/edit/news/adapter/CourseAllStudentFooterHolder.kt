/*
 * Footer row holder that shows the student count. It fills the current_student_count string
 * resource with the count from CourseAllStudentFooterData.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseAllStudentFooterHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

    companion object {
        const val layoutId = R.layout.item_of_course_all_student_footer
    }

    private val studentCountTV = rootView.findViewById<TextView>(R.id.studentCountTV)

    fun setViewData(dataBean: CourseAllStudentFooterData) {
        // The resource's placeholder must accept an Int, such as %d, or String.format throws.
        val string = mAdapter.context.getString(R.string.current_student_count)
        studentCountTV.text = String.format(string,dataBean.studentCount)
    }
}
