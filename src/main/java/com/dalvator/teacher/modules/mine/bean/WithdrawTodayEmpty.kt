package com.dalvator.teacher.modules.mine.bean

/**
 * 提现今日状态bean
 */
data class WithdrawTodayEmpty(
    /** 空文案提示 */
    val empty_msg: String
)
