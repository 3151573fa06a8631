/*
 * Pairs a user id with an invite image URL that may be null.
 */
package com.dalvator.teacher.modules.mine.bean

data class InviteImageBean(val user_id: String, val invite_image_url: String?)
