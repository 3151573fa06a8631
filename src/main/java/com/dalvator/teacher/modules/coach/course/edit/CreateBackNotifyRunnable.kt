/*
 * Finishes the create page's activity when the delayed post runs it.
 */
package com.dalvator.teacher.modules.coach.course.edit

internal class CreateBackNotifyRunnable(private val action: CreateBackNotifyAction) : Runnable {
    override fun run() {
        action.fragment.requireActivity().finish()
    }
}
