/*
 * Click handler that opens a course picker for the current course's org, falling back to the
 * login's selected org when no course detail is loaded yet.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.data.LoginManager

class AddStudentFromCourseClickListener(val activity: CourseEdit3Activity): (View)->Unit {
    override fun invoke(it: View) {
        UserSelectFormCourseFragmentManager
            .newInstance(activity.mCourseDetailBean?.getCurrOrgId() ?: LoginManager.getSelectOrgId())
            .setOnCompleteListener {courseBean ->
                activity.showProgress()
                // Only the picked course's schedule id is passed on to the view model.
                activity.mViewModel.requestForStudentCourseDetialOutClass(courseBean.courseScheduleId)
            }
            .show(activity)
    }
}
