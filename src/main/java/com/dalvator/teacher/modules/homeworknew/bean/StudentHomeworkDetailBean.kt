/*
 * One student's homework detail, with an optional file list.
 */
package com.dalvator.teacher.modules.homeworknew.bean

import com.dalvator.teacher.bean.QAFileBean

data class StudentHomeworkDetailBean(
        val body: List<QAFileBean>?,
        val homework_id: String,
        val image_file_addr: String,
        val state: String,
        val user_nick_name: String
) {
        /**
         * True only when state is exactly "2". Any other string, such as "02", gives false.
         */
        fun isNoCorrectHomework() : Boolean{
                return state == "2"
        }
}
