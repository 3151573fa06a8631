/*
 * When the dialog's button is pressed, flips the fragment's pay-for-communication flag and then
 * has the fragment apply the change through switchPayForCommunication.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

internal class PayForCommunicationConfirmListener(private val action: PayForCommunicationClickAction) :
    MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        action.fragment.mCourseCreateBean.payForCommunication =
            !action.fragment.mCourseCreateBean.payForCommunication
        action.fragment.switchPayForCommunication()
    }

}
