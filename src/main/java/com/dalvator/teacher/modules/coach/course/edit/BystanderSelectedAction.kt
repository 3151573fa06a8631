package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * Adds the picked students as bystanders: on the create page (AddBystanderClickAction) they are
 * merged into the course being created; on the edit page (AddBystanderAction) they are sent to
 * the server.
 */
internal class BystanderSelectedAction private constructor(
    private val action: AddBystanderClickAction?,
    private val listener: AddBystanderAction?
) : (ArrayList<ContactBean>) -> Unit {

    constructor(action: AddBystanderClickAction) : this(action, null)

    constructor(listener: AddBystanderAction) : this(null, listener)

    override fun invoke(list: ArrayList<ContactBean>) {
        if (action != null) {
            list.forEach {
                it.isBystand = true
            }

            // Merges into the existing bystanders instead of replacing them. The same id overwrites
            // its entry.
            val sparseArray = action.fragment.mCommonCourseCreateBean.bystanders

            list.forEach {
                // Bystanders always get payStatus 0.
                it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                sparseArray.put(it.getUserAbsoluteId().myToInt(0), it)
            }

            action.fragment.updateStudentRecycleView()
        } else if (listener != null) {
            listener.activity.showProgress()
            // Replaces the bystanders with the selection and resends participants unchanged, with no
            // pay status adjustment.
            listener.activity.mViewModel.replaceParticipateStudentsInCourse(
                listener.activity.mCourseScheduleId,
                listener.activity.mCourseDetailBean?.participants,
                list
            )
        }
    }

}
