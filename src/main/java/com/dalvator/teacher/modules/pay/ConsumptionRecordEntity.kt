/*
 * Pairs a list of transaction records with an Account.
 */
package com.dalvator.teacher.modules.pay

data class ConsumptionRecordEntity(var transactions: List<TransactionData>, var user_account: Account)
