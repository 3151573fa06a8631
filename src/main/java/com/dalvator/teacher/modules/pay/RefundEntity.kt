package com.dalvator.teacher.modules.pay

/**
 * The answer of requestToRefund. No screen reads its fields yet.
 */
class RefundEntity
