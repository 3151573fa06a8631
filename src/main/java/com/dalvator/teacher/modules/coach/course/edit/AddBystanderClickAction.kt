/*
 * Opens the student picker for the selected organisation so bystanders can be added to the course
 * being created. Students who are already formal participants are shown but cannot be picked, and
 * current bystanders are marked. BystanderSelectedAction then merges the picked students into the
 * bystanders.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.extensions.toArrayList
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.data.LoginManager

internal class AddBystanderClickAction(val fragment: CourseCreateFragment) :
    Function1<View, Unit> {


    override fun invoke(view: View) {
        UserSelectPanelManager(
            fragment.requireActivity() as BaseActivity,
            LoginManager.getSelectOrgId(),
            "添加旁听学生",
            UserSelectPanelManager.Mode.STUDENT
        )
            .setDisSelectList(
                fragment.mCommonCourseCreateBean.participants.toArrayList(),
                "已添加为正式学生"
            )
            .setHintSelectList(fragment.mCommonCourseCreateBean.bystanders.toArrayList(), "已添加为旁听学生")
            .setOnAllCompleteListener(BystanderSelectedAction(this@AddBystanderClickAction))
            .show()
    }
}
