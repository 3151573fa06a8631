/*
 * A do-nothing callback for places needing a no-argument callback.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

internal object EmptyGradeSubjectSelectCallback:() -> Unit {
    override fun invoke() {
    }
}
