/*
 * Binds one student row of the sign-in grid: avatar, name and up to four sign-in status icons.
 * Statuses are read from the end of signInStatus into the same right-to-left slots the title row
 * uses for times. Each icon then sits under the time at the same position from the end, as long as
 * both lists have equal length. The visibility pass afterwards shows only as many slots as there
 * are statuses.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.switch
import com.dalvator.teacher.R

class CourseReportStudentSignInViewHolder(
    val rootView: View,
    val mAdapter: BaseAdapter
) : RecyclerView.ViewHolder(rootView) {


    companion object {

        @JvmField
        val layoutId = R.layout.item_of_course_student_sign_in_item

    }

    private val userHeadIv = rootView.findViewById<ImageView>(R.id.userHeadIv)
    private val studentNameTV = rootView.findViewById<TextView>(R.id.studentNameTV)

    /**
     * These are ImageViews. Slot 4 shows the last status and pairs with timePosition4 in the title
     * row.
     */
    private val timeStatusTV1 = rootView.findViewById<ImageView>(R.id.timeStatusIV1)
    private val timeStatusTV2 = rootView.findViewById<ImageView>(R.id.timeStatusIV2)
    private val timeStatusTV3 = rootView.findViewById<ImageView>(R.id.timeStatusIV3)
    private val timeStatusTV4 = rootView.findViewById<ImageView>(R.id.timeStatusIV4)

    fun setViewData(bean: CourseStudentSingIntItemData) {

        userHeadIv.loadUserIcon(bean.userImgUrl)
        studentNameTV.text = bean.userName

        val count = bean.signInStatus.size
        // switch maps each status entry to the yes or no sign-in drawable. For signInStatus [s0,
        // s1] (count 2), slot 4 gets s1 and slot 3 gets s0. Slots 1 and 2 keep their previous
        // image and are made invisible below.
        if (count > 0) {
            timeStatusTV4.setImageResource((bean.signInStatus[count - 1]).switch(R.drawable.icon_sign_in_yes,R.drawable.icon_sign_in_no))
        }
        if (count > 1) {
            timeStatusTV3.setImageResource((bean.signInStatus[count - 2]).switch(R.drawable.icon_sign_in_yes,R.drawable.icon_sign_in_no))
        }
        if (count > 2) {
            timeStatusTV2.setImageResource((bean.signInStatus[count - 3]).switch(R.drawable.icon_sign_in_yes,R.drawable.icon_sign_in_no))
        }
        if (count > 3) {
            timeStatusTV1.setImageResource((bean.signInStatus[count - 4]).switch(R.drawable.icon_sign_in_yes,R.drawable.icon_sign_in_no))
        }
        // Icons beyond the count are hidden rather than cleared. A count of 0 hides all four, and
        // a count of more than 4 shows all four.
        when(count){
            // Unlike the title row, a count of 0 has its own branch here. A student with no
            // statuses therefore never shows icons left over from a recycled row.
            0->{
                timeStatusTV4.beInvisible()
                timeStatusTV3.beInvisible()
                timeStatusTV2.beInvisible()
                timeStatusTV1.beInvisible()
            }
            1->{
                timeStatusTV4.beVisible()
                timeStatusTV3.beInvisible()
                timeStatusTV2.beInvisible()
                timeStatusTV1.beInvisible()
            }
            2->{
                timeStatusTV4.beVisible()
                timeStatusTV3.beVisible()
                timeStatusTV2.beInvisible()
                timeStatusTV1.beInvisible()
            }
            3->{
                timeStatusTV4.beVisible()
                timeStatusTV3.beVisible()
                timeStatusTV2.beVisible()
                timeStatusTV1.beInvisible()
            }
            else->{
                timeStatusTV4.beVisible()
                timeStatusTV3.beVisible()
                timeStatusTV2.beVisible()
                timeStatusTV1.beVisible()
            }
        }
    }

}
