/*
 * Left-button handler of the close confirmation: calls setPublicStyle(true), so public bystanding
 * stays on.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

internal class BystandKeepOpenListener(private val listener: BystandViewCheckedListener) : MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        listener.fragment.setPublicStyle(true)
    }
}
