/*
 * Declares the pay module's Retrofit endpoints for orders, records, refunds and cash data, plus
 * companion helpers that build each endpoint's form-field map. Each endpoint is a suspend POST
 * that sends a string map as form-encoded fields through @FieldMap, one field per entry. Indexed
 * keys such as "courseScheduleIDs[0]" send array-like values as separate fields. Most helpers
 * start from createBaseParams, which adds the current user id and token, and then add paging or
 * request-specific keys. createOrderParams builds its own map without a token. Callers build a map
 * with a helper and pass it to the matching endpoint, as PayService does for the two order calls.
 */
package com.dalvator.teacher.modules.pay

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.data.LoginManager
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayApi {

    /**
     * These paths have no leading slash, so Retrofit resolves them against the base URL of the
     * Retrofit instance that creates the proxy.
     */
    companion object {
        private const val GET_ORDER_BY_ALIPAY_URL = "biz_hq/edu/v1/alipay/getAppCashOrder"
        private const val GET_ORDER_BY_Weixin_URL = "biz_hq/edu/v1/pay/getAppCashOrder"
        private const val GET_CONSUMPTION_RECORDS_URL = "biz_hq/edu/trade/getConsumptionRecords"
        private const val GET_ACCOUNT_BALANCE = "biz_hq/edu/v1/trade/getUserAccount"
        private const val GET_RECHARGE_RECORDS_URL = "biz_hq/edu/trade/getRechargeRecords"
        private const val GET_REFUND_URL = "biz_hq/edu/trade/requestToRefund"
        private const val GET_HUMAN_REFUND_URL = "biz_hq/edu/trade/requestForHumanRefund"
        private const val GET_CASH_HISTORIES_URL = "biz_hq/edu/v1/trade/getCashHistories"
        private const val GET_CASH_CHARGE_OPTION_URL = "biz_hq/edu/trade/getCashChargeOptions"


        /**
         * The map holds userID, purchasedFor only when targetUser is non-null, and either
         * cashAmount or schedule ids, never both. For example, schedules ["a","b"] with cashAmount
         * 500 gives courseScheduleIDs[0]=a and courseScheduleIDs[1]=b, and 500 is not sent. With
         * null or empty schedules the map gets cashAmount=500 instead.
         */
        fun createOrderParams(
            userID: String,
            cashAmount: Long,
            targetUser: String? = null,
            schedules: Array<String>? = null
        ): HashMap<String, String> {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["userID"] = userID
            if (targetUser != null) {
                hashMap["purchasedFor"] = targetUser
            }
            // Without schedules the order is a plain cash top-up
            if (schedules == null || schedules.isEmpty()) {
                hashMap["cashAmount"] = cashAmount.toString()
            } else {
                schedules.forEachIndexed { index, s ->
                    hashMap["courseScheduleIDs[$index]"] = s
                }
            }
            return hashMap
        }

        fun createConsumptionRecordsParams(
            page: String,
            pageSize: String,
            transactionType: String,
            courseScheduleID: String? = null
        ): HashMap<String, String> {
            val param = createBaseParams()
            param["page"] = page
            param["pageSize"] = pageSize
            param["transactionType"] = transactionType
            // A null or empty id leaves out the courseScheduleID key entirely, so the server gets
            // no filter rather than a blank one.
            if (!courseScheduleID.isNullOrEmpty()) {
                param["courseScheduleID"] = courseScheduleID
            }
            return param
        }

        //账户余额
        fun createAccountBalanceParams(): HashMap<String, String> {
            val param = createBaseParams()
            return param
        }

        fun createRechargeRecordParams(
            page: String,
            pageSize: String,
            transactionType: String
        ): HashMap<String, String> {
            val param = createBaseParams()
            param["page"] = page
            param["pageSize"] = pageSize
            param["transactionType"] = transactionType
            return param
        }

        fun createRefundParams(refundAmount: String): HashMap<String, String> {
            val param = createBaseParams()
            param["refundAmount"] = refundAmount
            return param
        }

        fun createHumanParams(contactInfo: String): HashMap<String, String> {
            val param = createBaseParams()
            param["contactInfo"] = contactInfo
            return param
        }

        /**
         * This helper always sends the two fixed transaction types 4 and 6 as indexed fields, so
         * callers can set only the paging.
         */
        fun createCashHistoriesParams(
            page: String, pageSize: String
        ): HashMap<String, String> {
            val param = createBaseParams()
            param["transactionTypes[0]"] = "4"
            param["transactionTypes[1]"] = "6"
            param["page"] = page
            param["pageSize"] = pageSize
            return param
        }

        fun createCashChangeOptions(): HashMap<String, String> {
            return createBaseParams()
        }


        /**
         * Each call returns a new map, so callers can add keys without affecting other requests.
         * The id and token are read from LoginManager at call time, so they reflect the login
         * state at that moment.
         */
        fun createBaseParams(): HashMap<String, String> {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["userID"] = LoginManager.getUserId()
            hashMap["userToken"] = LoginManager.getUserToken()
            return hashMap
        }
    }

    /**
     * 获取支付宝订单信息，金额，课程信息表
     */
    @FormUrlEncoded
    @POST(GET_ORDER_BY_ALIPAY_URL)
    suspend fun createOrderByAlipay(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<OrderByAliPayEntity>>


    /**
     * 获取微信订单信息，金额，课程信息表
     */
    @FormUrlEncoded
    @POST(GET_ORDER_BY_Weixin_URL)
    suspend fun createOrderByWechat(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<OrderByWechatPayEntity>>

    /**
     * 获取用户消费详情记录
     */
    @FormUrlEncoded
    @POST(GET_CONSUMPTION_RECORDS_URL)
    suspend fun getConsumptionRecords(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<ConsumptionRecordEntity>>

    @FormUrlEncoded
    @POST(GET_ACCOUNT_BALANCE)
    suspend fun getAccountBalance(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<UserAccountBean>>

    /**
     * The return type is Response rather than the body alone, so a non-2xx status comes back as a
     * value with its code instead of an exception.
     */
    @FormUrlEncoded
    @POST(GET_RECHARGE_RECORDS_URL)
    suspend fun getRechargeRecords(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<RechargeRecordEntity>>

    /**
     * refundAmount is sent exactly as the caller formatted it. No numeric conversion happens on
     * this path.
     */
    @FormUrlEncoded
    @POST(GET_REFUND_URL)
    suspend fun requestToRefund(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<RefundEntity>>

    @FormUrlEncoded
    @POST(GET_HUMAN_REFUND_URL)
    suspend fun requestHumanRefund(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<HumanRefundEntity>>

    /**
     * Pair this with createCashHistoriesParams, which fixes the transaction types this endpoint
     * receives.
     */
    @FormUrlEncoded
    @POST(GET_CASH_HISTORIES_URL)
    suspend fun requestCashHistories(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<CashHistories>>

    @FormUrlEncoded
    @POST(GET_CASH_CHARGE_OPTION_URL)
    suspend fun requestCashChargeOptions(@FieldMap params: Map<String, @JvmSuppressWildcards String>)
            : Response<HttpEntity<CashChargeOptions>>
}
