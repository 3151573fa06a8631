/*
 * On click, shows the edit panel filled in with the saved course description and saves the entered
 * text with updateLectureInfo. When the panel's second callback runs, the activity's panel
 * reference is cleared.
 */
package com.dalvator.teacher.modules.mine.self

import android.view.View
import com.dalvator.teacher.modules.mine.self.panel.EditInfoPanel

class CourseDescriptionClickListener(private val owner: TeacherMoreInfoActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        owner.editInfoPanel = EditInfoPanel.getInstance(owner)
            .setData(
                "课程说明",
                owner.mUserData?.lectureDetail?.courseDescription?.text,
                "请填写课程说明"
            )
            .setCallback({ contentStr ->
                owner.mViewModel.updateLectureInfo(courseDescription = contentStr)
            }, {
                // The activity stops holding the panel once this callback runs.
                owner.editInfoPanel = null
            })
            .show()
    }
}
