/*
 * Wraps a list of charge options in a single object.
 */
package com.dalvator.teacher.modules.pay

data class CashChargeOptions(val options: List<CashChargeOptionData>)
