/*
 * Holds a user's identifier, balance and mobile phone, all as plain strings.
 */
package com.dalvator.teacher.modules.pay

data class Account(var user_id: String, var balance: String, var mobile_phone: String)
