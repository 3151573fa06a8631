/*
 * Shows a student's courses in a RecyclerView, inflating one course row layout per item. Binding
 * fills a row only when the item is a CourseBean, setting the start time and the bean's title. A
 * finish marker's visibility and image depend on whether the course is finished and on its
 * schedule status. Clicks go through a no-double-click wrapper to the base adapter's item click
 * handler.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * 学生详情列表
 */
class StudentDetailListAdapter(list: MutableList<ContactBean>,
                               context: Context) : BaseAdapter(list, context) {

    private var mLastSelectPosition: Int = -1

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_student_course_list, parent, false)
        return CourseViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateVH only ever creates CourseViewHolder.
        val courseHolder = holder as CourseViewHolder
        val itemData = getItemData(position)
        if (itemData is CourseBean){
            courseHolder.setData(itemData, position)
            // The handler gets the bean itself rather than the position; if no handler is set, the
            // click does nothing.
            holder.itemView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(itemData)
            }
        }
    }

    inner class CourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var timeTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTV)
        var courseNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTV)
        var finishMarkTV: ImageView = rootView.findViewById(R.id.finishMarkTV)

        fun setData(bean: CourseBean, position: Int) {
            timeTV.text = "课程开始时间："+bean.courseTime
            courseNameTV.text = bean.getDetailTitleStr(context)
            if (bean.isFinishCourse()){
                finishMarkTV.beVisible()
                // For a finished course the marker is shown first. Status "4" sets the finished
                // image, "16" hides the marker again, and any other status leaves it visible with
                // its current image.
                when (bean.courseScheduleStatus) {
                    "4" -> finishMarkTV.setImageResource(R.drawable.ic_course_finished)
                    "16" -> finishMarkTV.beGone()
                }
            }else {
                finishMarkTV.beGone()
            }

        }
    }
}
