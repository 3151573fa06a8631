/*
 * Pairs a list of transactions with a user account bean.
 */
package com.dalvator.teacher.modules.pay

import com.dalvator.teacher.bean.UserAccountBean

data class CashHistories(var transactions: List<Transactions>, var user_account: UserAccountBean)
