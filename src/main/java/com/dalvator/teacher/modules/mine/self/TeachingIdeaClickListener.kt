/*
 * On click, shows the edit panel filled in with the saved teaching idea and sends the entered text
 * to updateLectureInfo as idea. The activity's panel reference is cleared when the second callback
 * runs.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.dalvator.teacher.modules.mine.self.panel.EditInfoPanel

class TeachingIdeaClickListener(private val owner: TeacherMoreInfoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        owner.editInfoPanel = EditInfoPanel.getInstance(owner)
            .setData(
                "教学理念",
                owner.mUserData?.lectureDetail?.idea?.text,
                "请填写教学理念"
            )
            .setCallback({ contentStr ->
                owner.mViewModel.updateLectureInfo(idea = contentStr)
            }, {
                // Resets the stored panel to null so the activity no longer refers to it.
                owner.editInfoPanel = null
            })
            .show()
    }
}
