/*
 * Binds the course number row. It shows the course schedule id, wires the copy icon to pass that
 * id to the bean's copy callback, and toggles three tag labels from the course detail's checks.
 * The price-setting tag shows when the course is not free. The pay-for-communication and
 * public-course tags show when their checks are true. Each tag is set visible or gone in both
 * branches, so a recycled holder never shows a tag left from a previous course.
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

/**
 *<p>
 *课程编号
 *</p>
 */
class CourseCourseNumberViewHolder(val rootView: View, mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    var courseNumberTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNumberTV)
    var copyCourseNumberIV: ImageView = rootView.findViewById(R.id.copyCourseNumberIV)
    var priceSettingTagTV: TextView = rootView.findViewById(R.id.priceSettingTagTV)
    var payForCommunicationTagTV: TextView = rootView.findViewById(R.id.payForCommunicationTagTV)
    var publicCourseTagTV: TextView = rootView.findViewById(R.id.publicCourseTagTV)


    companion object {
        const val layoutId = R.layout.item_of_course_edit_course_number
    }

    fun setViewData(bean: CourseNumberData) {
        courseNumberTV.text=bean.courseDetailData.courseScheduleId
        // The id is read from the bean when the icon is clicked, and a null copy callback makes
        // the click do nothing.
        copyCourseNumberIV.setNoDoubleClickCallback {
            bean.handleCopyCourseNumber?.invoke(bean.courseDetailData.courseScheduleId)
        }

        // The price tag follows the negation of isCourseFree, so it appears only for courses that
        // are not free.
        if (!bean.courseDetailData.isCourseFree()){
            priceSettingTagTV.beVisible()
        }else{
            priceSettingTagTV.beGone()
        }
        if (bean.courseDetailData.isPayForCommuniaction()){
            payForCommunicationTagTV.beVisible()
        }else{
            payForCommunicationTagTV.beGone()
        }
        if (bean.courseDetailData.isPublicCourse()){
            publicCourseTagTV.beVisible()
        }else{
            publicCourseTagTV.beGone()
        }
    }
}
