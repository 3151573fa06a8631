/*
 * Holds a user's id and nickname, plus an image_file_addr that may be null.
 */
package com.dalvator.teacher.bean

data class AskedByUser(
    val image_file_addr: String?,
    val user_id: String,
    val user_nick_name: String
)
