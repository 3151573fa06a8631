/*
 * Makes a whole course-report row clickable, opening the course report screen for the bound
 * schedule id and course title.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator

class CourseReportViewHolder(
    val rootView: View,
    val mAdapter: BaseAdapter
) : RecyclerView.ViewHolder(rootView) {


    companion object {

        @JvmField
        val layoutId = R.layout.item_of_course_report

    }


    fun setViewData(dataBean: CourseReportData) {
        // The callback captures dataBean, so rebinding a recycled holder replaces it with the
        // current row's values.
        rootView.setNoDoubleClickCallback {
            val context = mAdapter.context
            // Navigation needs a BaseActivity; with any other adapter context the click does
            // nothing.
            if (context is BaseActivity) {
                Navigator.showCourseReportActivity(
                    context,
                    dataBean.mCourseScheduleId,
                    dataBean.courseTitle
                )
            }
        }

    }

}
