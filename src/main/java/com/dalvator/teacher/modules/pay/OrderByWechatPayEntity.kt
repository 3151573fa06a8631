/*
 * Holds a WechatCashOrder as data together with its trade number.
 */
package com.dalvator.teacher.modules.pay

data class OrderByWechatPayEntity(var data: WechatCashOrder, var tradeno: String)
