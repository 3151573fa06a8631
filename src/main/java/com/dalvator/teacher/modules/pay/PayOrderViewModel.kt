/*
 * Runs pay-order requests through PayService and publishes their results as LiveData for the UI to
 * observe. Each order method passes httpRequest three blocks: the service call, a block that
 * stores the unwrapped entity, and a block that stores the Failure. The user id is read from
 * LoginManager when the request starts.
 */
package com.dalvator.teacher.modules.pay

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.teacher.data.LoginManager

class PayOrderViewModel(private val service: PayService) : BaseViewModel() {
    //支付宝数据
    var payOrderByAliPay = MutableLiveData<OrderByAliPayEntity>()

    //微信数据
    var payOrderByWechat = MutableLiveData<OrderByWechatPayEntity>()

    /**
     * Both order kinds write to this one LiveData, so a Failure value alone does not say which
     * request failed.
     */
    var payOrderFailure = MutableLiveData<Failure>()

    var mTransactionData = MutableLiveData<ConsumptionRecordEntity>()
    var mTransactionMoreData = MutableLiveData<List<TransactionData>>()

    var mRechargeRecordData = MutableLiveData<RechargeRecordEntity>()
    var mRechargeRecordMoreData = MutableLiveData<List<RechargeRecordData>>()

    var mCashHistoriesData = MutableLiveData<CashHistories>()
    var mCashHistoriesMoreData = MutableLiveData<CashHistories>()

    var mCashOptionsData = MutableLiveData<CashChargeOptions>()
    private var mCurrentPage = 1

    fun getPayOrderByAli(cashAmount: Long) {
        httpRequest({
            service.createOrderByAlipay(LoginManager.getUserId(), cashAmount)
        }, {
            payOrderByAliPay.value = it
        }, {
            payOrderFailure.value = it
        })
    }

    fun getPayOrderByWechat(cashAmount: Long, courseSchedules: Array<String>? = null) {
        httpRequest({
            // Only the user id and amount are sent, so createOrderParams takes its cash top-up
            // branch for this order.
            service.createOrderByWechat(LoginManager.getUserId(), cashAmount)
        }, {
            payOrderByWechat.value = it
        }, {
            payOrderFailure.value = it
        })
    }

}
