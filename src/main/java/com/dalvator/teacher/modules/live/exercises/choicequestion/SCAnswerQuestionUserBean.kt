/*
 * Carries one user's name, id, answer list, a time value and an answer string.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion

data class SCAnswerQuestionUserBean(val userName: String, val userId: Long, var answers: MutableList<String>?,var mTimeTemporal: Long = 0L,var userAnswer: String? = null)
