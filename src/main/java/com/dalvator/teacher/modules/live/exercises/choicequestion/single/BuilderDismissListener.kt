/*
 * Shared dismiss listener object that ignores every dismiss event, so registering it adds no
 * behaviour.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.single

import android.content.DialogInterface

internal object BuilderDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
    }
}
