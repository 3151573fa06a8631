/*
 * A shared callback that does nothing when invoked.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

internal object DoCourseCreateNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
