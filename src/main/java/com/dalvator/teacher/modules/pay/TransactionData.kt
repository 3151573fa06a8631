package com.dalvator.teacher.modules.pay

/**
 * One consumption record (ConsumptionRecordEntity.transactions). No screen reads its fields yet.
 */
class TransactionData
