/*
 * Pairs an optional previous and an optional recent user state item; both default to null.
 */
package com.dalvator.teacher.modules.coach.bean

data class ScheduleUserStateBean (
    val pre:UserStateItemBean?=null,
    val recent:UserStateItemBean?=null)
