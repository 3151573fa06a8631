/*
 * Holds a lecturer's image address, user id, nickname and name, all nullable.
 */
package com.dalvator.teacher.bean

data class Lecturer(val image_file_addr: String?, val user_id: String?, val user_nick_name: String?, val user_name: String?)
