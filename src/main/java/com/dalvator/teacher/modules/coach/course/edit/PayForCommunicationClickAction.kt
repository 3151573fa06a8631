/*
 * Shows a dialog estimating the communication time paid on the students' behalf, with a button
 * that switches that option.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.view.MyAffirmDialog

internal class PayForCommunicationClickAction(val fragment: CourseCreateFragment) :
    Function1<View, Unit> {


    override fun invoke(view: View) {
        // The button label names the opposite of the current setting.
        val rightBN =
            if (fragment.mCourseCreateBean.payForCommunication) "关闭代学生缴费" else "开启代学生缴费"
        val participantsNum = fragment.mCommonCourseCreateBean.participants.size()
        // Only formal participants count, and a null duration counts as 0, so 45 minutes with 3
        // students shows 135.
        val duration = (fragment.mCourseCreateBean.courseDuration ?: 0) * participantsNum
        MyAffirmDialog(fragment.requireActivity())
            .setTitleStr("代缴通讯时长预测")
            .setAffirmStr("当前正式生${participantsNum}人\n课程时长预计${duration}分钟")
            .setRightButtonClickListener(
                rightBN,
                PayForCommunicationConfirmListener(this@PayForCommunicationClickAction)
            )
            .show()
    }
}
