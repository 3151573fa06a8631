/*
 * Menu action that opens a course picker for the fragment's organization; CourseSelectedHandler
 * then shows progress and asks the fragment's view model for the student details of the chosen
 * course schedule.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.course.edit.UserSelectFormCourseFragmentManager

internal class AddStudentFromCourseAction(val clickListener: AddStudentClickListener) : () -> Unit {
    override fun invoke() {
        UserSelectFormCourseFragmentManager.newInstance(clickListener.fragment.mOrgId)
            .setOnCompleteListener(CourseSelectedHandler())
            .show(clickListener.fragment.requireActivity())
    }

    /**
     * It is an inner class so it can reach clickListener and, through it, the fragment.
     */
    inner class CourseSelectedHandler : (CourseBean) -> Unit {
        override fun invoke(it: CourseBean) {
            clickListener.fragment.showProgress()
            clickListener.fragment.mViewModel.requestForStudentCourseDetialOutClass(it.courseScheduleId)
        }

    }
}
