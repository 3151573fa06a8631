/*
 * Binds a homework row: setViewData turns the bean's homeworkId into a status text, then makes a
 * click on the whole row pass the original id string to the bean's callback.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

// 课程作业：布置and批改
class CourseHomeworkViewHolder(rootView: View, mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    val mAdapter: BaseAdapter = mAdapter
    val rootView = rootView

    fun setViewData(dataBean: CourseHomeworkDataBean) {

        // An id that is null, not numeric or not positive counts as unassigned. For example "12"
        // gives 12 and shows the assigned text, while null, "abc" and "0" give 0 or less and show
        // "未布置作业".
        val homeworkId = dataBean.homeworkId?.toIntOrNull() ?: 0

        if (homeworkId > 0) {
            homeworkStatusTV.text = "作业已布置，可点击查看"
        } else {
            homeworkStatusTV.text = "未布置作业"
        }

        // The callback gets the raw string, not the parsed number, so it may receive null or text
        // that is not a number.
        rootView.setNoDoubleClickCallback {
            dataBean.handleClickedItem?.invoke(dataBean.homeworkId)
        }
    }

    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_homework_manager
    }

    /**
     * Looked up once at construction and reused on every bind.
     */
    private val homeworkStatusTV: TextView = rootView.findViewById(R.id.homeworkStatusTV)
}
