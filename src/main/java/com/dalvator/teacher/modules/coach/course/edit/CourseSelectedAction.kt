/*
 * Shows the fragment's progress indicator, then asks the fragment's view model for the picked
 * course's student details by its courseScheduleId.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.teacher.modules.coach.bean.CourseBean

internal class CourseSelectedAction(private val action: AddStudentFromCourseClickAction) :
    Function1<CourseBean, Unit> {
    override fun invoke(it: CourseBean) {
        action.fragment.showProgress()
        action.fragment.mViewModel.requestForStudentCourseDetialOutClass(it.courseScheduleId)
    }

}
