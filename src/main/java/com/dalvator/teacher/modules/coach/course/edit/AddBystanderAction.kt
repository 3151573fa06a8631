/*
 * Opens a student picker for adding bystanders to the course in CourseEdit3Activity. The picked
 * contacts go to BystanderSelectedAction, which gets this action and through it the activity. It
 * mirrors AddStudentAction with the lists swapped: current participants go to setDisSelectList,
 * labelled as already regular students, and current bystanders go to setHintSelectList, labelled
 * as already bystanders.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.data.LoginManager

class AddBystanderAction(val activity: CourseEdit3Activity) : (View) -> Unit {
    /**
     * A null mCourseDetailBean falls back to LoginManager's selected org id and to two empty
     * lists.
     */
    override fun invoke(it: View) {
        //添加旁听
        UserSelectPanelManager(
            activity,
            activity.mCourseDetailBean?.getCurrOrgId() ?: LoginManager.getSelectOrgId(),
            "添加旁听学生",
            UserSelectPanelManager.Mode.STUDENT
        )
            .setDisSelectList(
                CourseDetailOutClassBean.toContactBeanList(
                    activity.mCourseDetailBean?.participants ?: emptyList(),
                    null
                ),
                "已添加为正式学生"
            )
            .setHintSelectList(
                CourseDetailOutClassBean.toContactBeanList(
                    activity.mCourseDetailBean?.bystanders ?: emptyList(),
                    null
                ),
                "已添加为旁听学生"
            )
            .setOnAllCompleteListener(BystanderSelectedAction(this))
            .show()
    }

}
