/*
 * Opens the activity's edit panel for the teacher's qualification text, prefilled from the loaded
 * user data. Confirming sends the entered text to the view model as qualification, and cancelling
 * clears the activity's panel reference.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.dalvator.teacher.modules.mine.self.panel.EditInfoPanel

internal class QualificationClickListener(private val activity: TeacherMoreInfoActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // The panel is kept on the activity until it is cancelled.
        activity.editInfoPanel = EditInfoPanel.getInstance(activity)
            .setData(
                "教师资历",
                activity.mUserData?.lectureDetail?.qualification?.text,
                "填写教师资格证书"
            )
            .setCallback(callback = { content -> activity.mViewModel.updateLectureInfo(qualification = content) },
                cancelCallback = { activity.editInfoPanel = null })
            .show()
    }
}
