/*
 * Holds a user's account figures as Gson parses them from JSON and turns them into display
 * strings. Some amounts arrive as Int and others as String. Each getter first checks its raw field
 * for null or empty and returns a fixed zero text if so. Otherwise it converts the field to Int
 * and passes it to MoneyFormatUtils.moneyFormat.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.mine.invite.MoneyFormatUtils

data class UserAccountBean(
        val balance: Int,
        val balance_info: String,
        val cashable_balance: Int?,
        val income: String,
        val income_of_today:String?,
        val info: String,
        val locked_amount: Int,
        val mobile_phone: String,
        val t_balance: String?,
        val t_cashable_balance: String?,
        val t_withdraw: String,
        val user_id: String,
        val withdraw: String,
        val teaching_profit_msg:String,
        val invitation_profit_msg:String,
        val invitation_code_msg:String,
        val invitation_code: String?,
        val activity_info:String?,
        val withdraw_info:String?,
        @SerializedName("wait_to_pay")
        var waitToPay: Int? = null,
        @SerializedName("l_balance")
        var lBalance: String? = null,
        @SerializedName("l_balance_info")
        var lBalanceInfo: String? = null,
        @SerializedName("video_price")
        var videoPricePerMinute: String? = null,
        @SerializedName("audio_price")
        var audioPricePreMinute: String? = null,
        var hide_activity: String? = null
) {

    fun getLBalanceStr(): String {
        if (lBalance.isNullOrEmpty()) return "0"
      return  MoneyFormatUtils.moneyFormat(myToInt(lBalance,0))
    }



    fun getTBalance(): String {
        if (t_balance.isNullOrEmpty()) return "0"
        return  MoneyFormatUtils.moneyFormat(myToInt(t_balance,0))
    }
    fun getNoWithdrawal():String{
        // toIntOrNull makes a null or non-numeric string count as 0. For example, t_balance "500"
        // and t_cashable_balance "200" give 300 before formatting.
        val t_balancInt = t_balance?.toIntOrNull()?:0
        val t_cashable_balance_Int = t_cashable_balance?.toIntOrNull()?:0
      val noWithdrawalInt = t_balancInt-t_cashable_balance_Int
        return MoneyFormatUtils.moneyFormat(noWithdrawalInt)
    }
    fun getTCashableBalance(): String {
        // The fallback here is "0.0", while the balance getters above return "0".
        if (t_cashable_balance.isNullOrEmpty()) return "0.0"
        return  MoneyFormatUtils.moneyFormat(myToInt(t_cashable_balance,0))
    }
    fun incomeOfToday(): String {
        return  if (income_of_today.isNullOrEmpty())  "今日收益¥0" else "今日收益¥${MoneyFormatUtils.moneyFormat(myToInt(income_of_today, 0))}"
    }
    fun getCashableBalance(): String {
        // cashable_balance is a val, so this null check smart-casts it to Int for the call below.
        // Zero returns early without calling the formatter.
        if (cashable_balance == null || cashable_balance == 0) return "0.0"
        return MoneyFormatUtils.moneyFormat(cashable_balance)
    }
}
