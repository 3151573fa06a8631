/*
 * Binds the header row of a student list. It writes the total student count, shows the filter and
 * order labels only when that count is nonzero, and tints the filter label by whether a filter is
 * on. Taps on the quick-create, filter and order labels go to three callbacks carried in the data,
 * so the screen that builds the data decides what each tap does.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R

class CourseAllStudentTitleHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {


    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_all_student_title

    }

    private val allStudentCountTV = rootView.findViewById<TextView>(R.id.allStudentCountTV)
    private val quickCreateClassTV = rootView.findViewById<TextView>(R.id.quickCreateClassTV)
    private val studentFilterTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.studentFilterTV)
    private val orderTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.orderTV)

    fun setViewData(
        dataBean: CourseAllStudentTitleData
    ) {
        // 设置数据
        allStudentCountTV.text = "全部学生${dataBean.allStudentCount}人"
        // A count of 0 gives the text 全部学生0人 and hides both the filter and the order labels, since
        // there is nothing to filter or sort.
        if (dataBean.allStudentCount == 0) {
            studentFilterTV.beGone()
            orderTV.beGone()
        } else {
            studentFilterTV.beVisible()
            orderTV.beVisible()
        }
        // Both branches set a color, so a recycled holder never keeps the tint from the row it
        // showed before.
        if (dataBean.isOnFilter) {
            studentFilterTV.setTextColorRes(R.color.color_theme)
        } else {
            studentFilterTV.setTextColorRes(R.color.color_black1)
        }


        //设置监听
        quickCreateClassTV.setNoDoubleClickCallback {
            // Each lambda captures this bind's dataBean, so every rebind must pass current data
            // for taps to reach the right handlers.
            dataBean.handleQuickCreateClassClicked.invoke()
        }
        studentFilterTV.setNoDoubleClickCallback {
            dataBean.handleUserClickFilterStudent.invoke()
        }
        orderTV.setNoDoubleClickCallback {
            dataBean.handleOrderViewCLicked.invoke()
        }

    }

}
