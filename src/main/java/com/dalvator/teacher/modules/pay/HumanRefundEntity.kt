/*
 * Carries a single request number, kept as a string.
 */
package com.dalvator.teacher.modules.pay

data class HumanRefundEntity(var request_number: String)
