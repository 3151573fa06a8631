package com.dalvator.teacher.modules.mine.bean

// 提现详情详情数据
data class WithdrawDetail(
    val award_amount_msg: String,
    val award_times_msg: String,
    val date: String,
    val empty_msg: String?,
    val transactions: List<WithdrawTransaction>?,
    val withdraw_amount_msg: String,
    val withdraw_times_msg: String
)
