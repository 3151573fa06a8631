/*
 * Takes the contacts picked in the add-student panel and replaces the course's participants with
 * them through mViewModel.replaceParticipateStudentsInCourse, keeping the current bystanders.
 * Before that, a picked contact who is already a participant, with a payStatus that is neither
 * STATUS_PAYED nor STATUS_FREE, is set to STATUS_NEED_TO_PAY. Newly added contacts keep their
 * status.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.util.SparseArray
import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

class StudentSelectedAction(private val listener: AddStudentAction) : (ArrayList<ContactBean>) -> Unit {

    override fun invoke(list: ArrayList<ContactBean>) {
        listener.activity.showProgress()
        // Existing participants are keyed by user id through myToInt(0). If two participants share
        // a key, only the last one put is kept.
        val origin = SparseArray<OutClassParticipantBean>()
        listener.activity.mCourseDetailBean?.participants?.forEach {
            origin.put(it.getUserAbsoluteId().myToInt(0), it)
        }
        list.forEach {
            val existing = origin.get(it.getUserAbsoluteId().myToInt(0))
            //已有成员且状态不是2或4时，状态改为3
            if (existing != null && (existing.payStatus != CourseStudnetPayStatus.STATUS_PAYED && existing.payStatus != CourseStudnetPayStatus.STATUS_FREE)) {
                it.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
            }
        }
        listener.activity.mViewModel.replaceParticipateStudentsInCourse(
            listener.activity.mCourseScheduleId,
            list,
            listener.activity.mCourseDetailBean?.bystanders
        )
    }

}
