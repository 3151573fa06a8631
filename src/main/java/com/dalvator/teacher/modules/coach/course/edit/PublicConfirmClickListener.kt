package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

class PublicConfirmClickListener(val listener: PublicSwitchListener) : MyAffirmDialog.OnButtonClickListener {
    /**
     * On confirm, the style goes off first, then allowBystander "0" is sent with the course edit.
     */
    override fun onClick() {
        listener.activity.setPublicStyle(false)
        val bean = listener.activity.getEditBean()
        bean.allowBystander = "0"
        listener.activity.requestEditSingleCourse(bean)
    }
}
