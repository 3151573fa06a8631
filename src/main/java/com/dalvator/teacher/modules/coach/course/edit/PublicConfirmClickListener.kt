/*
 * Confirm button of the dialog PublicSwitchListener shows when the public switch is turned off: it
 * sets the public style off, then saves the edit bean with allowBystander set to NO.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.teacher.modules.coach.AllowBystand

class PublicConfirmClickListener(val listener: PublicSwitchListener) : MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        listener.activity.setPublicStyle(false)
        val bean = listener.activity.getEditBean()
        bean.allowBystander = AllowBystand.NO
        listener.activity.requestEditSingleCourse(bean)
    }
}
