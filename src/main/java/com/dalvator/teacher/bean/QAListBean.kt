/*
 * Summarizes one question; asked_at and qid are non-null, while the user, state and title may be
 * null.
 */
package com.dalvator.teacher.bean

data class QAListBean(
        val asked_at :String                // 发布时间
        ,val qid:String                     // 问题id
        ,val asked_by_user: AskedByUser?    // 用户信息
        ,val state : String?                // 状态
        ,val title :String?                 // 简要问题
)
