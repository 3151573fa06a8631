/*
 * Binds a CourseTypeBean to one list row. The row's label shows the course type, and for web
 * courses the more-settings area calls the bean's callback. For any other course that area is
 * hidden.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseTypeCourseViewHolder(
    val rootView: View,
    val mAdapter: BaseAdapter
) : RecyclerView.ViewHolder(rootView) {

    private val courseTypeTextView: TextView = rootView.findViewById(R.id.courseTypeTextView)
    private val webCourseMoreSettingLayout: View =
        rootView.findViewById(com.dalvator.wuyiteacher.R.id.webCourseMoreSettingLayout)

    fun setViewData(dataBean: CourseTypeBean) {
        courseTypeTextView.text = "直播课（${dataBean.mCourseDetailBean.getCourseTypeStr()})"

        if (dataBean.mCourseDetailBean.isWebCourse()) {
            // The listener is set again on each bind, so a recycled holder calls the callback of
            // the bean bound to it last.
            webCourseMoreSettingLayout.setNoDoubleClickCallback {
                dataBean.onMoreSettingClick()
            }
        } else {
            webCourseMoreSettingLayout.beGone()
        }
    }

    companion object {
        /**
         * The adapter must inflate this layout for this holder, because the views above are looked
         * up in it.
         */
        const val layoutId = R.layout.item_of_course_type_new
    }
}
