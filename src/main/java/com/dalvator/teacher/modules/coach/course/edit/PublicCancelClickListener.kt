/*
 * Cancel button of the dialog that asks before closing open bystanding: it sets the activity's
 * public style back on.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

class PublicCancelClickListener(val listener: PublicSwitchListener) : MyAffirmDialog.OnButtonClickListener {
    override fun onClick() {
        listener.activity.setPublicStyle(true)
    }
}
