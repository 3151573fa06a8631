package com.dalvator.teacher.modules.mine.bean

/**
 * 提现数据bean
 */
data class WithdrawTotalAmount(
    /** 奖励金额文案 */
    val award_amount_msg: String,
    /** 奖励次数文案 */
    val award_times_msg: String,
    /** 提现金额文案 */
    val withdraw_amount_msg: String,
    /** 提现次数文案 */
    val withdraw_times_msg: String
)
