/*
 * Moves every bystander into the participant list before making the course public, clearing each
 * one's bystander mark and choosing its pay status.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus

internal class CoursePublicConfirmAction(val clickListener: CoursePublicClickListener) :
    () -> Unit {
    override fun invoke() {
        for (i in 0 until clickListener.fragment.mCommonCourseCreateBean.bystanders.size()) {
            val key = clickListener.fragment.mCommonCourseCreateBean.bystanders.keyAt(i)
            val bean = clickListener.fragment.mCommonCourseCreateBean.bystanders.valueAt(i)
            bean.isBystand = false
            // A participant already marked free under the same key keeps free status; otherwise a
            // free course gives no-need-to-pay and any other course gives need-to-pay. E.g. if key
            // 7 is already free, it is replaced by the bystander bean, still free.
            if (clickListener.fragment.mCommonCourseCreateBean.participants.indexOfKey(key) >= 0
                && clickListener.fragment.mCommonCourseCreateBean.participants.get(key).payStatus == CourseStudnetPayStatus.STATUS_FREE
            ) {
                bean.payStatus = CourseStudnetPayStatus.STATUS_FREE
                clickListener.fragment.mCommonCourseCreateBean.participants.put(key, bean)
            } else if (clickListener.fragment.mCourseCreateBean.isFree()) {
                bean.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                clickListener.fragment.mCommonCourseCreateBean.participants.put(key, bean)
            } else {
                bean.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                clickListener.fragment.mCommonCourseCreateBean.participants.put(key, bean)
            }
        }
        // The list is cleared only after the loop, since the loop walks it by index.
        clickListener.fragment.mCommonCourseCreateBean.bystanders.clear()
        clickListener.fragment.onClickedPublicCourse()
    }

}
