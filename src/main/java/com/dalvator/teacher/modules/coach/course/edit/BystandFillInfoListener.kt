/*
 * Right-button handler of the enable prompt: opens the grade and subject dialog, whose first
 * callback sets the public style off and whose second sets it on.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

internal class BystandFillInfoListener(private val listener: BystandViewCheckedListener) : MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        listener.fragment.showGradeSubjectSelectDialog({
            listener.fragment.setPublicStyle(false)
        }, {
            listener.fragment.setPublicStyle(true)
        })
    }
}
