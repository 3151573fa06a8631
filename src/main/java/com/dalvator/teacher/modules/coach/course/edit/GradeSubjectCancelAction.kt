/*
 * Forwards a cancel to the optional listener; a null listener does nothing.
 */
package com.dalvator.teacher.modules.coach.course.edit

internal class GradeSubjectCancelAction(private val cancelListener: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        cancelListener?.invoke()
    }

}
