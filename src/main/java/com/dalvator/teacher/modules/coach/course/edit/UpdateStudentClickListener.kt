/*
 * Opens a student picker for the course's org. Bystanders are passed as the disabled list and
 * current participants as the hint list. The picker's final selection then replaces the course's
 * participant list.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.data.LoginManager

class UpdateStudentClickListener(val activity: CourseEdit3Activity): (View)->Unit {
    override fun invoke(it: View) {
        // If no course detail is loaded, the login's selected org is used and both lists start
        // empty.
        UserSelectPanelManager(activity, activity.mCourseDetailBean?.getCurrOrgId() ?: LoginManager.getSelectOrgId(), "添加学生", UserSelectPanelManager.Mode.STUDENT)
            .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(activity.mCourseDetailBean?.bystanders ?: emptyList(), null),"已添加为学生")
            .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(activity.mCourseDetailBean?.participants
                ?: emptyList(), null),"已添加为学生")
            .setOnAllCompleteListener { list->
                activity.showProgress()
                // The existing bystanders are sent with the new list, so the replace call gets
                // both. The bystanders are null if no detail is loaded.
                activity.mViewModel.replaceParticipateStudentsInCourse(activity.mCourseScheduleId,list,
                    activity.mCourseDetailBean?.bystanders)
            }
            .show()
    }
}
