/*
 * Binds a course-time row: views are found once per holder, then setViewData sets clickability
 * from whether a callback exists and builds the value text. That text is the formatted course
 * time, two spaces, then the schedule duration. The duration is shown in minutes below 60, in
 * whole hours when divisible by 60, and otherwise in hours to one decimal.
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
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

class CourseTimeViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_edit_time
    }
    var courseTimeKeyTv = rootView.findViewById<TextView>(R.id.courseTimeKeyTv)
    var courseTimeValueTv = rootView.findViewById<TextView>(R.id.courseTimeValueTv)
    var arrowIV = rootView.findViewById<ImageView>(R.id.arrowIV)

    fun setViewData(bean: CourseTimeData) {
        // Without a click handler the item is shown as not clickable
        if (bean.handleCourseTimeClicked == null) {
            rootView.isEnabled = false
            arrowIV.beGone()
            // Both branches set the right margin, so a recycled holder never keeps the 22dp gap
            // used when the arrow is shown.
            courseTimeValueTv.setViewMarginRight(DisplayUtils.dp2px(mAdapter.context, 0f))
        } else {
            courseTimeValueTv.setViewMarginRight(DisplayUtils.dp2px(mAdapter.context, 22f))
            rootView.isEnabled = true
            arrowIV.beVisible()
            rootView.setNoDoubleClickCallback {
                bean.handleCourseTimeClicked.invoke()
            }
        }
        // A null formatted time falls back to an empty string, which leaves only the duration
        // text.
        var str: StringBuffer? =
            StringBuffer(TimeUtils.getMDHMWeekHMStr(bean.courseDetailData.courseTime) ?: "")
        // For example, 45 gives 45分钟, and 120 goes to the whole-hour branch as 2小时.
        if (bean.courseDetailData.getSchedlueDuration() < 60) {
            str?.append("  ")
            str?.append(bean.courseDetailData.getSchedlueDuration().toString().plus("分钟"))
        } else {
            str?.append("  ")
            if (bean.courseDetailData.getSchedlueDuration() % 60 == 0) {
                str?.append((bean.courseDetailData.getSchedlueDuration() / 60).toString().plus("小时"))
            } else {
                // For example, 90 divides to 1.5f and is formatted by toStringFloat(1) before 小时
                // is appended.
                str?.append(bean.courseDetailData.getSchedlueDuration().toFloat().div(60).toStringFloat(1))
                    ?.append("小时")
            }
        }
        courseTimeValueTv.text = str
    }
}
