/*
 * Shows CourseSchedule items from the list passed to BaseAdapter as rows of one schedule layout,
 * with the course content, the time and a class-size line for each. A tap on a row sends that
 * row's data to mItemClickHandler. When isFinishCourse is true, a state label is filled from
 * part_status, and only for status "1" do taps on it reach mItemChildClickHandler. Rows are
 * recycled, so each bind sets the label's visibility, text, color and listener again.
 */
package com.dalvator.teacher.modules.mine.addressbook.course

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseSchedule

/**
 * isFinishCourse defaults to false, so the state label stays hidden unless the caller turns it on.
 */
class CourseListAdapter(list: List<CourseSchedule>, context: Context, val isFinishCourse: Boolean = false) : BaseAdapter(list, context) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student_course_schedule,
                parent, false))
            else -> ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student_course_schedule,
                parent, false))
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this adapter's ViewHolder is bound; other holder types are left as they are.
        if (holder is ViewHolder) {
            // The cast expects every item to be a CourseSchedule; any other item type throws
            // ClassCastException here.
            val data = getItemData(position) as CourseSchedule
            holder.apply {
                rootView.setNoDoubleClickCallback {
                    // The handler may be null, in which case a tap does nothing.
                    mItemClickHandler?.invoke(data)
                }
                courseNameTextView.text = data.courseContent
                courseTimeTextView.text = data.courseTime
                // currentSize goes into the string as it stands, so a null value shows as the text
                // "null".
                countTextView.text = "课堂人数${data.currentSize}人"
                if (!isFinishCourse) {
                    // The label is hidden again on every bind because a recycled holder may still
                    // show it from an earlier row.
                    courseStateTextView.beGone()
                } else {
                    if (data.part_status == "0") {
                        courseStateTextView.beVisible()
                        courseStateTextView.text = "未上课"
                        courseStateTextView.setTextColor(context.getColorExt(R.color.color_red))
                        // The listener is cleared because a recycled holder may still carry the
                        // click from a status "1" row.
                        courseStateTextView.setOnClickListener(null)
                    } else if (data.part_status == "1") {
                        courseStateTextView.beVisible()
                        courseStateTextView.text = "已上课"
                        courseStateTextView.setTextColor(context.getColorExt(R.color.main_blue))
                        courseStateTextView.setOnClickListener { mItemChildClickHandler?.invoke(it, data) }
                    } else {
                        // Any other part_status, null included, hides the label, but its old
                        // listener is kept.
                        courseStateTextView.beGone()
                    }
                }
            }
        }
    }

    /**
     * The four TextViews are looked up once when the holder is created, not on every bind.
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var courseNameTextView: TextView = rootView.findViewById(R.id.courseNameTextView)
        var courseTimeTextView: TextView = rootView.findViewById(R.id.courseTimeTextView)
        var countTextView: TextView = rootView.findViewById(R.id.countTextView)
        var courseStateTextView: TextView = rootView.findViewById(R.id.courseStateTextView)
    }
}
