/*
 * Covers two parts of paying. One test runs PayOrderViewModel from Koin against the driver's
 * server and reads the created order back from the store. The other calls PayApi.createOrderParams
 * directly to check which fields an order carries. The login in start comes first, so that
 * LoginManager holds the user id the stored order is compared with.
 */
package com.dalvator.teacher.modules.pay

import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.data.LoginManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Paying: an order asked for through the app's PayOrderViewModel (from Koin) is created by the
 * stand-in and stays unpaid, as no payment service confirms it; the order fields follow PayApi's
 * builder.
 */
@RunWith(RobolectricTestRunner::class)
class PayOrderViewModelTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
        driver.loginAsTeacher()
    }

    @After
    fun stop() = driver.close()

    @Test
    fun wechatOrderIsCreatedAndStaysUnpaid() {
        val viewModel = GlobalContext.get().koin.get<PayOrderViewModel>()
        viewModel.getPayOrderByWechat(500)
        // The wait ends on either outcome, so a failure stops it instead of running it out.
        driver.runUntil { viewModel.payOrderByWechat.value != null || viewModel.payOrderFailure.value != null }
        val order = viewModel.payOrderByWechat.value
        // When no order came back, the failure's text becomes the assertion message.
        assertNotNull(viewModel.payOrderFailure.value?.toString(), order)
        // single() also asserts that exactly one order was stored.
        val kept = driver.server.store.table("orders").single()
        assertEquals(order!!.tradeno, kept["tradeno"])
        assertEquals(LoginManager.getUserId(), kept["user_id"])
        // The amount of 500 passed to the view model is stored as the string "500".
        assertEquals("500", kept["cash_amount"])
        assertEquals("unpaid", kept["state"])
    }

    @Test
    fun scheduleOrdersListEachScheduleInsteadOfAnAmount() {
        val topUp = PayApi.createOrderParams("10001", 300)
        assertEquals("300", topUp["cashAmount"])
        // A plain top-up carries a cashAmount and no purchasedFor.
        assertFalse(topUp.containsKey("purchasedFor"))

        val forCourse = PayApi.createOrderParams("10001", 300, "30001", arrayOf("a", "b"))
        // With a purchaser and two schedules, the params hold userID, purchasedFor and one indexed
        // courseScheduleIDs[n] key per schedule, and no cashAmount.
        assertEquals(mapOf("userID" to "10001", "purchasedFor" to "30001", "courseScheduleIDs[0]" to "a", "courseScheduleIDs[1]" to "b"), forCourse)
        // An empty schedules array falls back to the top-up form, so cashAmount "300" is present.
        assertEquals("300", PayApi.createOrderParams("10001", 300, schedules = emptyArray())["cashAmount"])
    }
}
