/*
 * Binds the course name row by showing the course content text and choosing between two states
 * from whether a change-name callback is supplied. Without a callback the row is inert, with no
 * arrow and no right margin on the text. With a callback the row is clickable, the arrow shows,
 * and the text gets a 22dp right margin to leave room for it.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setViewMarginRight
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 *<p>
 *课程名称
 *</p>
 */
class CourseCourseNameViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    var courseNameValueTv: TextView = rootView.findViewById(R.id.courseNameValueTv)
    var arrowIV: ImageView = rootView.findViewById(R.id.arrowIV)


    companion object {
        const val layoutId = R.layout.item_of_course_name
    }

    fun setViewData(bean: CourseNameData) {
        courseNameValueTv.text=bean.courseDetailData.courseContent
        // With no handler the row is disabled, the arrow is gone and the margin is zero. Both
        // branches set enabled state, arrow visibility and margin, so a recycled holder never
        // keeps them from an earlier bind.
        if (bean.handleChangeCourseName==null){
            rootView.setEnabled(false)
            arrowIV.beGone()
            courseNameValueTv.setViewMarginRight(DisplayUtils.dp2px(mAdapter.context,0f))
        }else{
            courseNameValueTv.setViewMarginRight(DisplayUtils.dp2px(mAdapter.context,22f))

            rootView.setEnabled(true)
            arrowIV.beVisible()
            // The click lambda reads handleChangeCourseName again when clicked, so the safe call
            // makes a handler that is null at that moment do nothing.
            rootView.setNoDoubleClickCallback {
                bean.handleChangeCourseName?.invoke()
            }
        }
    }
}
