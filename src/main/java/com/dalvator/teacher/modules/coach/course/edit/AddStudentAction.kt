/*
 * Opens a student picker for adding regular students to the course in CourseEdit3Activity, and the
 * picked contacts go to StudentSelectedAction. It mirrors AddBystanderAction: current bystanders
 * go to setDisSelectList, labelled as already bystanders, and current participants go to
 * setHintSelectList, labelled as already regular students.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.data.LoginManager

class AddStudentAction(val activity: CourseEdit3Activity) : (View) -> Unit {
    /**
     * A null mCourseDetailBean falls back to LoginManager's selected org id and to two empty
     * lists.
     */
    override fun invoke(it: View) {
        //添加学生
        UserSelectPanelManager(
            activity,
            activity.mCourseDetailBean?.getCurrOrgId() ?: LoginManager.getSelectOrgId(),
            "添加正式学生",
            UserSelectPanelManager.Mode.STUDENT
        )
            .setDisSelectList(
                CourseDetailOutClassBean.toContactBeanList(
                    activity.mCourseDetailBean?.bystanders ?: emptyList(),
                    null
                ),
                "已添加为旁听学生"
            )
            .setHintSelectList(
                CourseDetailOutClassBean.toContactBeanList(
                    activity.mCourseDetailBean?.participants ?: emptyList(),
                    null
                ),
                "已添加为正式学生"
            )
            .setOnAllCompleteListener(StudentSelectedAction(this))
            .show()

    }

}
