/*
 * A singleton no-argument action whose invoke does nothing when called.
 */
package com.dalvator.teacher.modules.homework

internal object TeacherAvatarsClickedAction :Function0<Unit> {
    override fun invoke() {
    }
}
