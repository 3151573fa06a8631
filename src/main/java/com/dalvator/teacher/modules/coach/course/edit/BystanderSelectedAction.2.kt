package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.teacher.modules.mine.bean.ContactBean

class BystanderSelectedAction(private val listener: AddBystanderAction) : (ArrayList<ContactBean>) -> Unit {

    override fun invoke(list: ArrayList<ContactBean>) {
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
