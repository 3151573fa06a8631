/*
 * Holds a nullable timestamp string and a nullable list of user id strings.
 */
package com.dalvator.teacher.modules.coach.bean

data class UserStateItemBean(
    val timestamp: String?,
    val user_ids: ArrayList<String>?
)
