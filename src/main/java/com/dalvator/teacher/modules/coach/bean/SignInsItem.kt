/*
 * Pairs a nullable sign_at string with an optional uids list, both null by default.
 */
package com.dalvator.teacher.modules.coach.bean

data class SignInsItem(var sign_at: String? = null, val uids: ArrayList<String>? = null)
