/*
 * Clears the activity's panel reference on exit, so the next tap opens a new panel.
 */
package com.dalvator.teacher.modules.coach.course.edit

internal class MaterialPanelDismissHandler(private val owner: MaterialViewTouchListener) :
    Function0<Unit> {
    override fun invoke() {
        owner.activity.mMaterialSelectPanelManager = null
    }
}
