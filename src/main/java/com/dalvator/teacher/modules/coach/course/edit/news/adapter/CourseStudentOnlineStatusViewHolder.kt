/*
 * Binds an online-status row: the layout id is exposed for the adapter, and each bind attaches a
 * listener through setNoDoubleClickCallback to the whole row that invokes the item's callback,
 * doing nothing when it is null.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseStudentOnlineStatusViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_student_online_status
    }

    fun setViewData(dataBean: CourseStudentOnlineStatus) {
        rootView.setNoDoubleClickCallback {
            dataBean.handleClickedItem?.invoke()
        }
    }
}
