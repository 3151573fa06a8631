/*
 * A singleton action with an empty invoke body.
 */
package com.dalvator.teacher.modules.homework

internal object OnBackPressedSupportAction:Function0<Unit> {
    override fun invoke() {

    }

}
