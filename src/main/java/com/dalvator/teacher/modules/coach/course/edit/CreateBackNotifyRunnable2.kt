package com.dalvator.teacher.modules.coach.course.edit

internal class CreateBackNotifyRunnable2(private val action: CreateBackNotifyAction2) : Runnable {
    /**
     * Runs after the delay; requireActivity throws if the fragment detached meanwhile.
     */
    override fun run() {
        action.fragment.requireActivity().finish()
    }
}
