/*
 * Click callback for the full-screen head-image render that forwards its clicks to
 * owner.onClickFullScreenView.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.view.View

internal class TeacherRenderClickListener(
    private val runnable: TeacherFullScreenVideoRunnable
) : (View) -> Unit {
    override fun invoke(it: View) {
        runnable.owner.onClickFullScreenView()
    }
}
