/*
 * Turns a user id and cash amount into a form map with createOrderParams and sends it to the
 * Alipay or WeChat order endpoint. It returns Retrofit's raw response.
 */
package com.dalvator.teacher.modules.pay

import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit

class PayService(private val retrofit: Retrofit) {
    /**
     * The PayApi proxy is created on first use and reused for every later call.
     */
    private val userApi: PayApi by lazy { retrofit.create(PayApi::class.java) }


    suspend fun createOrderByAlipay(username: String, password: Long): Response<HttpEntity<OrderByAliPayEntity>> {
        // username becomes userID and password becomes cashAmount.
        val params = PayApi.createOrderParams(username, password)
        return userApi.createOrderByAlipay(params)
    }


    suspend fun createOrderByWechat(username: String, password: Long): Response<HttpEntity<OrderByWechatPayEntity>> {
        val params = PayApi.createOrderParams(username, password)
        return userApi.createOrderByWechat(params)
    }
}
