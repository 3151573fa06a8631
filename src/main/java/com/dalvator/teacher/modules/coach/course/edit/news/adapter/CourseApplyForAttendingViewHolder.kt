/*
 * Binds a row that sums up applications to a course. It builds a line of text from the paid and
 * free applicant counts, treating a null count as zero. A tap opens the application screen for the
 * schedule id, but only when the adapter's context is a BaseActivity.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator

class CourseApplyForAttendingViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {


    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_apply_for_attending
    }

    private val applyForTV = rootView.findViewById<TextView>(R.id.applyForTV)

    fun setViewData(
        dataBean: CourseApplyForAttendingData
    ) {
        // 设置数据
        if (
            (dataBean.courseDetailData.applicantsCount ?: 0 > 0) &&
            (dataBean.courseDetailData.paidApplicantsCount ?: 0 > 0)
        ) {
            // With both counts positive, for example paid 2 and free 3, the text reads
            // 2人申请付费上课，3人申请免费旁听.
            applyForTV.text = ""+dataBean.courseDetailData.paidApplicantsCount+"人" +
                    "申请付费上课，"+dataBean.courseDetailData.applicantsCount+"人" +
                    "申请免费旁听"
        } else if (dataBean.courseDetailData.applicantsCount ?: 0 > 0) {
            // Reached only when the free count is positive and the paid count is null or zero.
            applyForTV.text = ""+dataBean.courseDetailData.applicantsCount+"人" +
                    "申请免费旁听"
        } else if (dataBean.courseDetailData.paidApplicantsCount ?: 0 > 0) {
            // If neither count is positive, no branch runs and the text is not set here.
            applyForTV.text = ""+dataBean.courseDetailData.paidApplicantsCount+"人" +
                    "申请付费上课"
        }

        //设置监听
        rootView.setNoDoubleClickCallback {
            val activity = mAdapter.context
            // Navigation needs a BaseActivity, so with any other context the tap does nothing.
            if (activity is BaseActivity) {
                Navigator.showCourseApplyForInterActivity(activity, dataBean.mCourseScheduleId)
            }
        }

    }

}
