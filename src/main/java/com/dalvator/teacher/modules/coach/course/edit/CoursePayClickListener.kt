/*
 * Shows an estimate of communication minutes for the course's participants and lets the user
 * toggle paying on the students' behalf. The toggle flips the flag on the activity's edit bean and
 * sends it through the single-course edit request.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.view.MyAffirmDialog

class CoursePayClickListener(val activity: CourseEdit3Activity): (View)->Unit {
    override fun invoke(it: View) {
        activity.mCourseDetailBean?.apply {
            val text = if (isPayForCommuniaction()) "关闭代学生缴费" else "开启代学生缴费"
            // A null participant list counts as zero. For example, 5 participants with a schedule
            // duration of 40 give 200 in the message.
            val studentCount = participants?.size ?: 0
            MyAffirmDialog(activity)
                .setTitleStr("代缴通讯时长预测")
                .setAffirmStr("当前正式生${studentCount}人\n课程时长预计${studentCount*(getSchedlueDuration())}分钟")
                .setRightButtonClickListener(text,object : MyAffirmDialog.OnButtonClickListener {
                    override fun onClick() {
                       // When the flag is null, tapping the button sends no edit.
                       if (payForCommunication != null) {
                           val editBean = activity.getEditBean()
                           editBean.payForCommunication = !isPayForCommuniaction()
                           activity.requestEditSingleCourse(editBean)
                       }
                    }
                })
                .show()
        }
    }
}
