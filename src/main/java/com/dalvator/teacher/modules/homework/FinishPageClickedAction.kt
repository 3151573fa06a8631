/*
 * Invoking this action tells its fragment to finish editing.
 */
package com.dalvator.teacher.modules.homework

internal class FinishPageClickedAction(val fragment: HomeworkCreateVideoFragment):Function0<Unit> {
    override fun invoke() {
        fragment.editFinished()
    }
}
