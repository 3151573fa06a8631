/*
 * Carries one user's name, id, nullable answer list, a time value and chosen answer.
 */
package com.dalvator.teacher.modules.live.exercises.signin

data class SCSignInBean(
    val userName: String,
    val userId: Long,
    var answers: List<String>?,
    var mTimeTemporal: Long = 0,
    var userAnswer: String? = null//用户选择答案
)
