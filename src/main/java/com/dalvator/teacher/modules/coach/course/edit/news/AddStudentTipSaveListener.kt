/*
 * Runs after the add-student tip dialog: it stores the tip choice under the same key that
 * AddStudentClickListener reads, then shows the pending menu.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.KV

internal class AddStudentTipSaveListener(val clickListener: AddStudentClickListener, val dialog: MyMenuDialog) : (Boolean)->Unit{
    override fun invoke(isSaved: Boolean) {
        KV.set("key_is_save_add_student_tip",isSaved)
        dialog.show(clickListener.fragment.requireActivity())
    }

}
