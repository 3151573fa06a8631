/*
 * Holds one transaction row as display-ready strings and decides whether the row is a withdrawal
 * from its type code.
 */
package com.dalvator.teacher.modules.mine.bean

/**
 * 提现明细-数据bean
 */
data class WithdrawTransaction(
    /** 交易金额文案 */
    val amount_msg: String,
    /** 交易时间 */
    val created_at: String,
    /** 时间文案 */
    val time_msg: String,
    /** 交易标题 */
    val title: String,
    /** 交易编号 */
    val transaction_id: String,
    /** 交易类型，2为提现 */
    val transaction_type: String,
) {
    /**
     * 是否是提现
     */
    fun isWithdraw(): Boolean {
        // This is an exact string match, so only "2" counts and "02" returns false.
        return transaction_type == "2"
    }
}
