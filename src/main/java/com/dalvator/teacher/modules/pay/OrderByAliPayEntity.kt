/*
 * Holds an order's data string together with its trade number.
 */
package com.dalvator.teacher.modules.pay

data class OrderByAliPayEntity(var data: String, var tradeno: String)
