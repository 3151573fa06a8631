/*
 * Holds an organization's account figures read from JSON by the Gson field names, and turns the
 * integer amounts, carried as strings, into display text through MoneyFormatUtils.moneyFormat.
 * Null or empty amounts fall back to fixed zero text rather than being formatted. The class
 * implements Parcelable by hand, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.dalvator.teacher.modules.org

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.mine.invite.MoneyFormatUtils

data class OrgAccountBean(
    @SerializedName("org_name") var orgName: String? = null,
    @SerializedName("org_id") var orgId: String? = null,
    @SerializedName("balance") var balance: String? = null,
    @SerializedName("cashable_balance") var cashableBalance: String? = null,
    @SerializedName("withdraw") var withdraw: String? = null,
    @SerializedName("income") var income: String? = null,
    @SerializedName("t_balance") var tBalance: String? = null,
    @SerializedName("t_cashable_balance") var tCashableBalance: String? = null,
    @SerializedName("t_withdraw") var tWithdraw: String? = null,
    @SerializedName("income_of_today") var incomeOfToday: Int? = -1,
    @SerializedName("wait_to_pay") var waitToPay: Int? = null,
    @SerializedName("l_balance") var lBalance: String? = null,
    @SerializedName("video_price") var videoPricePerMinute: String? = null,
    @SerializedName("audio_price") var audioPricePreMinute: String? = null,
): Parcelable {

    fun incomeOfToday(): String {
        // A null value gives the fixed zero text. Any other value, including the -1 default, is
        // passed to moneyFormat.
        return if (incomeOfToday == null) "今日收益¥0"  else "今日收益¥${MoneyFormatUtils.moneyFormat(incomeOfToday!!)}"
    }

    fun getTBalanceStr(): String {
        val tBalance = tBalance
        return if (tBalance == null || tBalance.isEmpty()) {
            "0.00"
        } else {
            // toInt throws NumberFormatException on text that is not an integer, such as "12.50".
            // The same holds for the other string getters that use toInt.
            MoneyFormatUtils.moneyFormat(tBalance.toInt())
        }
    }

    fun getCashableBalanceStr(): String {
        // The local name reuses tBalance, but the value read here is cashableBalance.
        val tBalance = cashableBalance
        return if (tBalance == null || tBalance.isEmpty()) {
            "可提现¥0"
        } else {
            "可提现¥${MoneyFormatUtils.moneyFormat(tBalance.toInt())}"
        }
    }

    fun getLBanlanceStr(): String {
        val balanceStr = lBalance
        return if (balanceStr == null || balanceStr.isEmpty()) {
            "0.00"
        } else {
            MoneyFormatUtils.moneyFormat(balanceStr.toInt())
        }
    }

    fun getTCashableBalanceStr(): String {
        val cashableBalance = tCashableBalance
        return if (cashableBalance == null || cashableBalance.isEmpty()) {
            "0.00"
        } else {
            MoneyFormatUtils.moneyFormat(cashableBalance.toInt())
        }
    }

    fun getNoWithdrawal(): String {
        // toIntOrNull treats missing or unparsable text as 0 rather than throwing. For example,
        // tBalance "500" and tCashableBalance "200" give 300. Null and "200" give -200.
        val balance = tBalance?.toIntOrNull()?:0
        val cashableBalance = tCashableBalance?.toIntOrNull()?:0
        val withdrawNum = balance - cashableBalance
        return MoneyFormatUtils.moneyFormat(withdrawNum)
    }

    // Nullable ints are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The write order must match the constructor's read order exactly, or every later field is
     * read into the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orgName)
        parcel.writeString(orgId)
        parcel.writeString(balance)
        parcel.writeString(cashableBalance)
        parcel.writeString(withdraw)
        parcel.writeString(income)
        parcel.writeString(tBalance)
        parcel.writeString(tCashableBalance)
        parcel.writeString(tWithdraw)
        // The flag 1 is followed by the value, while 0 alone marks null, so the reader knows
        // whether a second int follows.
        if (incomeOfToday != null) {
            parcel.writeInt(1)
            parcel.writeInt(incomeOfToday!!.toInt())
        } else {
            parcel.writeInt(0)
        }
        if (waitToPay != null) {
            parcel.writeInt(1)
            parcel.writeInt(waitToPay!!.toInt())
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(lBalance)
        parcel.writeString(videoPricePerMinute)
        parcel.writeString(audioPricePreMinute)

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator by the name CREATOR, so the companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<OrgAccountBean> {
        override fun createFromParcel(parcel: Parcel): OrgAccountBean {
            return OrgAccountBean(parcel)
        }

        override fun newArray(size: Int): Array<OrgAccountBean?> {
            return arrayOfNulls(size)
        }
    }

}
