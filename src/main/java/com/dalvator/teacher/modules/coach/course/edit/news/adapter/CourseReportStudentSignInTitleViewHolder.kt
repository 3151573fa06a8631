/*
 * Binds the header row of a student sign-in grid, which has four time columns filled from the
 * right. setViewData writes the newest times into the rightmost slots. It then sets visibility by
 * count, so slots with no time are made invisible.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R

class CourseReportStudentSignInTitleViewHolder(
    val rootView: View,
    val mAdapter: BaseAdapter
) : RecyclerView.ViewHolder(rootView) {


    companion object {

        @JvmField
        val layoutId = R.layout.item_of_course_student_sign_in_item_title

    }

    /**
     * Slots are numbered left to right. timePosition4 always receives the last entry of times, and
     * timePosition1 the fourth from last.
     */
    private val timePosition1 = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.timePosition1)
    private val timePosition2 = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.timePosition2)
    private val timePosition3 = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.timePosition3)
    private val timePosition4 = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.timePosition4)

    fun setViewData(bean: CourseStudentSingIntTitleData) {

        //时间从右边开始

        val count = bean.times.size

        // Each slot takes times[count - k] only when count is at least k. For times [a, b, c, d,
        // e] (count 5), slots 4 to 1 get e, d, c and b, and a is not shown. Slots that are not
        // written keep their text from a previous bind.
        if (count > 0) {
            timePosition4.text = bean.times[count - 1]
        }
        if (count > 1) {
            timePosition3.text = bean.times[count - 2]
        }
        if (count > 2) {
            timePosition2.text = bean.times[count - 3]
        }
        if (count > 3) {
            timePosition1.text = bean.times[count - 4]
        }
        // With a count of 0, no branch runs, so visibility stays as set by the
        // previous bind.
        when (count) {
            1 -> {
                timePosition4.beVisible()
                timePosition3.beInvisible()
                timePosition2.beInvisible()
                timePosition1.beInvisible()
            }
            2 -> {
                timePosition4.beVisible()
                timePosition3.beVisible()
                timePosition2.beInvisible()
                timePosition1.beInvisible()
            }
            3 -> {
                timePosition4.beVisible()
                timePosition3.beVisible()
                timePosition2.beVisible()
                timePosition1.beInvisible()
            }
            in 4..Int.MAX_VALUE -> {
                timePosition4.beVisible()
                timePosition3.beVisible()
                timePosition2.beVisible()
                timePosition1.beVisible()
            }
        }
    }

}
