/*
 * Drives BaseViewModel.httpRequest with canned Retrofit responses and records which of its two
 * callbacks fires. Each request's results arrive through the main looper, which the test idles
 * before asserting. The cases show how status codes, missing bodies, HTTP errors and transport
 * exceptions map onto Failure values. They also show that status 110 is broadcast through
 * ObservableManager before the failure callback runs.
 */
package com.dalvator.common

import org.junit.After
import org.koin.core.context.stopKoin
import android.os.Looper
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.UNKNOWN_NETWORK_ERROR
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import java.net.UnknownHostException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {

    @After
    fun tearDown() = stopKoin()

    private class TestViewModel : BaseViewModel()

    /**
     * Builds the response envelope with the three fields httpRequest reads: statusCode, errorMsg
     * and returnResult.
     */
    private fun entity(statusCode: Int, errorMsg: String? = null, result: String? = null) =
        HttpEntity<String>().apply {
            this.statusCode = statusCode
            this.errorMsg = errorMsg
            this.returnResult = result
        }

    private fun run(request: suspend () -> Response<HttpEntity<String>>): Pair<String?, Failure?> {
        var success: String? = null
        var failure: Failure? = null
        TestViewModel().httpRequest(request, { success = it }, { failure = it })
        // Idling the main looper runs what httpRequest posted; without it both results would still
        // be null here.
        shadowOf(Looper.getMainLooper()).idle()
        return success to failure
    }

    @Test
    fun statusZeroHandsOnTheResult() {
        val (success, failure) = run { Response.success(entity(0, result = "course-1")) }
        assertEquals("course-1", success)
        assertNull(failure)
    }

    @Test
    fun otherStatusesAndTransportErrorsBecomeFailures() {
        // A missing errorMsg becomes UNKNOWN_NETWORK_ERROR. A non-2xx response and a 2xx response
        // with a null body both become ServerError, and an UnknownHostException becomes
        // NetworkConnection.
        assertEquals(Failure.BusinessError(7, UNKNOWN_NETWORK_ERROR), run { Response.success(entity(7)) }.second)
        assertEquals(Failure.BusinessError(7, "课程已开始"), run { Response.success(entity(7, "课程已开始")) }.second)
        assertEquals(Failure.ServerError, run { Response.error(500, "".toResponseBody(null)) }.second)
        assertEquals(Failure.ServerError, run { Response.success<HttpEntity<String>>(null) }.second)
        assertEquals(Failure.NetworkConnection, run { throw UnknownHostException("no host") }.second)
    }

    @Test
    fun tokenExpiredTellsTheLoginObserversBeforeFailing() {
        val events = ArrayList<String>()
        val observer = object : ObserverFunction<Any> {
            override fun observerFunction(key: String, data: Any) {
                events.add("$key:$data")
            }
        }
        // The observer is removed in finally so it cannot keep recording events in later tests
        // that use the same manager.
        ObservableManager.get().registerObserver("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE", observer)
        try {
            var failure: Failure? = null
            TestViewModel().httpRequest({ Response.success(entity(110, "已在其他设备登录")) }, { }, {
                events.add("failure")
                failure = it
            })
            shadowOf(Looper.getMainLooper()).idle()
            val expected = Failure.BusinessError(110, "已在其他设备登录")
            // Order matters here: the observer's entry must come before the failure callback's.
            // The data it receives is the same BusinessError the callback gets.
            assertEquals(listOf("KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE:$expected", "failure"), events)
            assertEquals(expected, failure)
        } finally {
            ObservableManager.get().removeObserver(observer)
        }
    }
}
