/*
 * Holds one question with its asker, text and attached files for question and answer. isAnswer
 * treats only state "1" as answered.
 */
package com.dalvator.teacher.bean

data class QADetailBean(
        val answer_body: List<QAFileBean>?,
        val answered_at: String?,
        val asked_by_user: AskedByUser?,
        val asked_at: String?,
        val content: String?,
        val question_body: List<QAFileBean>?,
        val qid: String,
        val state: String,
        val title: String?
) {
    //是否回复 1 已回复
    fun isAnswer(): Boolean {
        return state=="1"
    }
}
