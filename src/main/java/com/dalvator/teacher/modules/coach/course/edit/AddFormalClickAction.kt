/*
 * Opens the same student picker for formal students, under a title the caller passes in. Current
 * bystanders are shown but blocked, and current participants are marked. FormalSelectedAction then
 * replaces the participant list with the picked students.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.extensions.toArrayList
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.data.LoginManager

internal class AddFormalClickAction(val fragment: CourseCreateFragment, private val titleStr: String) : Function1<View, Unit> {

    override fun invoke(view: View) {
        UserSelectPanelManager(
            fragment.requireActivity() as BaseActivity,
            LoginManager.getSelectOrgId(),
            titleStr,
            UserSelectPanelManager.Mode.STUDENT
        )
            .setDisSelectList(fragment.mCommonCourseCreateBean.bystanders.toArrayList(), "已添加")
            .setHintSelectList(fragment.mCommonCourseCreateBean.participants.toArrayList(), "已添加")
            .setOnAllCompleteListener(FormalSelectedAction(this@AddFormalClickAction))
            .show()
    }
}
