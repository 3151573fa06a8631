/*
 * Fills one row of a series-course list from a SeriesCourseBean with the start time, the course
 * name, a finished tag and a delete button. Deletion is not done here. The button passes the
 * course schedule id to the bean's handleDeleteCourse callback, so whoever built the bean decides
 * what delete does.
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
import com.dalvator.teacher.R

class CourseSeriesViewHolder(val rootView:View,val mAdapter:BaseAdapter):RecyclerView.ViewHolder(rootView){
    private val courseStartTimeTV:TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseStartTimeTV)
    private val deleteBtn:ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.deleteBtn)
    private val courseName:TextView = rootView.findViewById(R.id.courseName)
    private val finishTagTV:TextView = rootView.findViewById(R.id.finishTagTV)

    companion object {
        const val layoutId = R.layout.item_of_course_series
    }

    fun setViewData(dataBean:SeriesCourseBean){
        courseStartTimeTV.text = "课程开始时间：${dataBean.courseBean.courseTime}"
        courseName.text = dataBean.courseBean.courseContent
        // Both branches are needed because holders are reused. Without beGone, a row rebound to an
        // unfinished course would keep the tag left from a finished one.
        if (dataBean.courseBean.isFinishCourse()) {
            finishTagTV.beVisible()
        } else {
            finishTagTV.beGone()
        }
        deleteBtn.setNoDoubleClickCallback {
            dataBean.handleDeleteCourse.invoke(dataBean.courseBean.courseScheduleId)
        }
    }
}
