package com.dalvator.teacher.modules.pay

/**
 * The answer of getRechargeRecords. No screen reads its fields yet.
 */
class RechargeRecordEntity
