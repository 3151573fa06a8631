/*
 * Menu action for regular students: public courses record STUDENT and other courses FORMAL as the
 * pending type, then progress is shown and the organization's classes are requested.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations

internal class AddStudentTypeSelectAction(val clickListener: AddStudentClickListener) : () -> Unit {
    override fun invoke() {
        clickListener.fragment.mWhichTypeAddStudent =
            if (clickListener.fragment.isPublicCourse()) CourseStudentOperations.AddStudentType.STUDENT
            else CourseStudentOperations.AddStudentType.FORMAL
        clickListener.fragment.showProgress()
        clickListener.fragment.mClassViewModel.requestMyClass(clickListener.fragment.mOrgId, true)
    }

}
