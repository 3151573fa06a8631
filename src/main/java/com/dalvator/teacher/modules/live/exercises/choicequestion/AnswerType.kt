/*
 * Holds the string constants for choice-question answers: "NO" plus one constant for each letter
 * from A through H.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion

object AnswerType {
    const val ANSWER_TYPE_NO = "NO"
    const val ANSWER_TYPE_A = "A"
    const val ANSWER_TYPE_B = "B"
    const val ANSWER_TYPE_C = "C"
    const val ANSWER_TYPE_D = "D"
    const val ANSWER_TYPE_E = "E"
    const val ANSWER_TYPE_F = "F"
    const val ANSWER_TYPE_G = "G"
    const val ANSWER_TYPE_H = "H"
}
