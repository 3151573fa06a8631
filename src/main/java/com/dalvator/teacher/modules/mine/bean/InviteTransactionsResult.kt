/*
 * Carries a count, a total amount and a non-null list of transactions.
 */
package com.dalvator.teacher.modules.mine.bean

class InviteTransactionsResult (
        val count: Int,
        val total_amount: Int,
        val transactions: List<TransactionsBean>
)
