package com.dalvator.teacher.modules.pay

/**
 * One entry of the cash history list (CashHistories.transactions). No screen reads its fields yet.
 */
class Transactions
