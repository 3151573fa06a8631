/*
 * Opens the activity's edit panel for the teacher's teaching style text, prefilled from user data.
 * Confirming sends the text to the view model as style, and cancelling clears the activity's panel
 * reference.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.dalvator.teacher.modules.mine.self.panel.EditInfoPanel

internal class TeachingStyleClickListener(private val activity: TeacherMoreInfoActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        activity.editInfoPanel = EditInfoPanel.getInstance(activity)
            .setData(
                "教学风格",
                activity.mUserData?.lectureDetail?.style?.text,
                "可以填写自己的教学风格"
            )
            .setCallback(callback = { content -> activity.mViewModel.updateLectureInfo(style = content) },
                cancelCallback = { activity.editInfoPanel = null })
            .show()
    }
}
