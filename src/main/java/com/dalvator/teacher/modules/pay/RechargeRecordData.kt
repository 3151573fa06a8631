package com.dalvator.teacher.modules.pay

/**
 * One recharge record of RechargeRecordEntity. No screen reads its fields yet.
 */
class RechargeRecordData
