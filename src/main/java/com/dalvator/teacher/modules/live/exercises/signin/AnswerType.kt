/*
 * Defines string constants for answer choices: single letters A through H, plus a separate
 * multi-letter NO value.
 */
package com.dalvator.teacher.modules.live.exercises.signin

object AnswerType {
    const val ANSWER_TYPE_A = "A"
    const val ANSWER_TYPE_B = "B"
    const val ANSWER_TYPE_C = "C"
    const val ANSWER_TYPE_D = "D"
    const val ANSWER_TYPE_E = "E"
    const val ANSWER_TYPE_F = "F"
    const val ANSWER_TYPE_G = "G"
    const val ANSWER_TYPE_H = "H"
    const val ANSWER_TYPE_NO = "NO"
}
