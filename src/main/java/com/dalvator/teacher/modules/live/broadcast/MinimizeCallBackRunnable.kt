/*
 * Posted with a 300 ms delay by ChoiceQuestionCallback.minimizeCallBack. It animates the current
 * choice-question layout out toward the homework control button that the callback has just shown.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout

/**
 * Runs exercises layout hide animation after minimize.
 */
internal class MinimizeCallBackRunnable(
    private val owner: ChoiceQuestionCallback
) : Runnable {

    override fun run() {
        owner.activity.mPropertyInfo.mAnimationManager.hideExercisesLayoutAnimation(
            owner.activity.mPropertyInfo.mChoiceQuestionLayout!!,
            owner.activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).getHomeworkControlButton()
        )
    }
}
