/*
 * Lets the teacher pick an existing course of the selected organisation as a source of students.
 * CourseSelectedAction then asks the view model for that course's details.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.data.LoginManager

internal class AddStudentFromCourseClickAction(val fragment: CourseCreateFragment) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        UserSelectFormCourseFragmentManager
            .newInstance(LoginManager.getSelectOrgId())
            .setOnCompleteListener(CourseSelectedAction(this@AddStudentFromCourseClickAction))
            .show(fragment.requireActivity())
    }

}
