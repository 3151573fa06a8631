/*
 * Handles the public-course switch. Turning it on makes the course public through the fragment. If
 * there are bystanders, it first asks for confirmation, moves each one into participants with a
 * pay status chosen per student, and empties the bystander collection before publishing. Turning
 * it off closes public access.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus

internal class CoursePublicForSelfListener(private val fragment: CourseCreateNewFragment) : MySwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(mySwitchButton: MySwitchButton, isChecked: Boolean) {
        if (isChecked) {

            // With zero bystanders no dialog is shown and the course is published at once.
            val bystanderSize = fragment.mCommonCourseCreateBean.bystanders.size()
            if (bystanderSize != 0) {
                // Moves every bystander into the participant list before making the course public
                TwoButtonDialog(fragment.requireActivity(), "", "完全公开课程将把旁听生全部转移到 正式生列表，确定要公开课程？", onOk = {
                    fragment.mCommonCourseCreateBean.bystanders.apply {
                        // Iterating by index is valid because nothing is removed inside the loop;
                        // the collection is cleared only afterwards by the trailing clear().
                        for (i in 0 until size()) {
                            val key = keyAt(i)
                            val value = valueAt(i).also {
                                it.isBystand = false
                            }
                            // A key already among participants with free status stays free; put
                            // then replaces that participant entry with the moved bystander.
                            if (fragment.mCommonCourseCreateBean.participants.indexOfKey(key) >= 0 && fragment.mCommonCourseCreateBean.participants.get(key).payStatus == CourseStudnetPayStatus.STATUS_FREE) {
                                value.payStatus = CourseStudnetPayStatus.STATUS_FREE
                                fragment.mCommonCourseCreateBean.participants.put(key, value)
                            } else if (fragment.mCourseCreateBean.isFree()) {
                                // Reached only when no existing free entry exists for the key and
                                // the course itself is free.
                                value.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                                fragment.mCommonCourseCreateBean.participants.put(key, value)
                            } else {
                                // Every other case, a paid course with no prior free entry, marks
                                // the student as needing to pay.
                                value.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                                fragment.mCommonCourseCreateBean.participants.put(key, value)
                            }
                        }
                    }.clear()
                    fragment.onClickedPublicCourse()
                })
            } else {
                // No bystanders, so publishing skips the confirmation.
                fragment.onClickedPublicCourse()
            }
        } else {
            fragment.onClickedClosePublic()
        }
    }

}
