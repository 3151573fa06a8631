/*
 * Right-button handler of the close confirmation: applies setPublicStyle(false), so the bystander
 * setting stays off.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

internal class BystandCloseConfirmListener(private val listener: BystandViewCheckedListener) : MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        listener.fragment.setPublicStyle(false)
    }
}
