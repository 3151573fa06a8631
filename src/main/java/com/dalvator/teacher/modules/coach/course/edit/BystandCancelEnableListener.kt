/*
 * Left-button handler of the enable prompt: calls setPublicStyle(false) on the fragment reached
 * through the switch listener.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

internal class BystandCancelEnableListener(private val listener: BystandViewCheckedListener) : MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        listener.fragment.setPublicStyle(false)
    }
}
