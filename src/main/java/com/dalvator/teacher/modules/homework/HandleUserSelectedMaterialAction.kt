/*
 * A singleton no-argument action whose invoke body holds no statements.
 */
package com.dalvator.teacher.modules.homework

internal object HandleUserSelectedMaterialAction:Function0<Unit> {
    override fun invoke() {

    }
}
