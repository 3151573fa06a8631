/*
 * Wraps a call to start a choice question on the popover as a Runnable, so it can be posted to run
 * later with the settings captured at construction.
 */
package com.dalvator.teacher.modules.live.broadcast

internal class ChoiceQuestionStartTask(private val popover: SCBroadCastPopoverInterface,
                                       private val rightAnswerNumbers: List<String>,
                                       private val optionsNumber: Int,
                                       private val durationTime: Int,
                                       private val isPromptAnswerNumber: Boolean) : Runnable {
    override fun run() {
        // The first argument is a constant; the other four are passed through exactly as given to
        // the constructor.
        popover.startChoiceQuestion(2, rightAnswerNumbers,
                optionsNumber, durationTime, isPromptAnswerNumber)
    }
}
