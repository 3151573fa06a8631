/*
 * Menu action for bystanders: records BYSTAND as the pending student type on the fragment, then
 * shows progress and requests the organization's classes.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations

internal class AddStudentBystanderAction(val clickListener: AddStudentClickListener) : () -> Unit {
    override fun invoke() {
        // The type is set before the request, so it is already in place when the class list comes
        // back.
        clickListener.fragment.mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.BYSTAND
        clickListener.fragment.showProgress()
        clickListener.fragment.mClassViewModel.requestMyClass(clickListener.fragment.mOrgId, true)
    }
}
