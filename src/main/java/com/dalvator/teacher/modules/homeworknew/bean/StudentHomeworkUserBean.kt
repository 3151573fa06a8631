/*
 * Carries one student's id, state, nickname and image, plus a mutable submitted flag and optional
 * String callback.
 */
package com.dalvator.teacher.modules.homeworknew.bean

data class StudentHomeworkUserBean(
        val user_id: String,
        val state: String,
        val user_nick_name: String,
        val image_file_addr: String,
        var isSubmitted: Boolean = false,
        var handleItemClicked: ((String) -> Unit)?
)
