/*
 * Parses a submitted answer-machine action string into its answers, which are kept as digit
 * strings. Its toString yields an empty string, so the class only reads this format.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlAnswerMachineAnswer : SCControlAction(SCAction.ACTION_ANSWER_MACHINE_ANSWER) {
    var mAnswersChar: List<String> = ArrayList<String>()

    override fun toString(): String {
        return ""
    }

    companion object {
        fun answerMachineAnswerFromString(actionString: String): SCControlAnswerMachineAnswer? {
            Logger.d("LiveBroadcast: 提交的答案： $actionString ")
            val tmpStringArray = actionString.split(",")
            // Needs at least three comma-separated fields, and only the third is read; for
            // example, "a,b,1_3" yields ["1", "3"].
            if (tmpStringArray.size < 3) {
                return null
            }
            val tmpIndex = SCAction.indexOfFirstNonNumeric(tmpStringArray, 2, 2)
            val oneSCControlAnswerMachineAnswer = SCControlAnswerMachineAnswer()

            val answerStrArray = tmpStringArray[2].split("_")

            //任何元素非数字都不能过
            for (item in answerStrArray) {
                // Every underscore-separated piece must parse as a Long, so an empty third field
                // or a trailing underscore rejects the whole string; tmpIndex only feeds this log
                // line.
                if (item.toLongOrNull() == null) {
                    Logger.d("LiveBroadcast: " + "$tmpIndex" + " of $actionString is non numeric")
                    return null
                }
            }
            oneSCControlAnswerMachineAnswer.mAnswersChar = answerStrArray
            return oneSCControlAnswerMachineAnswer
        }
    }
}
