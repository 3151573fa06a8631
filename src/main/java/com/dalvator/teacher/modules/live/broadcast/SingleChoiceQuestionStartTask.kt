/*
 * Delayed start of a single-choice question, posted by SingleChoiceAnswerHandler; it makes the
 * same startChoiceQuestion call as that handler's immediate path.
 */
package com.dalvator.teacher.modules.live.broadcast

internal class SingleChoiceQuestionStartTask(private val handler: SingleChoiceAnswerHandler,
                                                                   private val singleRightAnswer: String, private val optionsNumber: Int,
                                                                   private val durationTime: Int) : Runnable{
    override fun run() {
        handler.popover.startChoiceQuestion(1,listOf<String>(singleRightAnswer),optionsNumber,durationTime,false)
    }
}
