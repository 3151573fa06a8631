/*
 * Holds one charge option's cost, duration and amount text, plus a selection flag.
 */
package com.dalvator.teacher.modules.pay

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 充值金额配置
 */
data class CashChargeOptionData(
    val cost: String,
    val time_length: String,
    val amount: String,
    var isSelected: Boolean = false
) : MultiItemEntity {
    /**
     * Every option reports the same item type.
     */
    override fun getItemType(): Int {
        return 4
    }
}
