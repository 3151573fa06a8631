/*
 * Turns a suspending Retrofit call that returns an HttpEntity envelope into success or failure
 * callbacks, run inside a coroutine scope. The ViewModel extension with the scope parameter does
 * all the work. It launches in the given scope, unwraps the body, treats status 0 as success and
 * maps every other outcome to a Failure. The other overloads only rearrange parameters or pick the
 * ViewModel's viewModelScope, then delegate to it.
 */
package com.dalvator.common.platform.http

import androidx.lifecycle.viewModelScope
import com.dalvator.common.data.Failure
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.platform.http.HttpConfig
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import com.dalvator.common.platform.observe.ObservableManager
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/**
 * Fallback text used for business errors whose server message is null or empty.
 */
const val UNKNOWN_NETWORK_ERROR = "获取数据失败，请重试。"

/**
 * Callbacks run in viewModelScope, which uses the main dispatcher and is cancelled when the
 * ViewModel is cleared; a caller may hand another scope (GlobalScope outlives the screen).
 */
fun <W> ViewModel.httpRequest(
    request: suspend () -> Response<HttpEntity<W>>,
    success: (W) -> Unit,
    failure: (failure: Failure) -> Unit,
    lifecycleScope: CoroutineScope = viewModelScope
) {
    val onSuccess = success
    val onFailure = failure
    lifecycleScope.launch {
        try {
            // The request lambda runs inside the coroutine, so its exceptions are caught below
            // rather than reaching the caller.
            val response = request.invoke()
            if (response.isSuccessful) {
                val entity = response.body()
                // A 2xx reply with no body is reported as ServerError after logging the HTTP code.
                if (entity == null) {
                    Logger.d(response.code())
                    onFailure.invoke(Failure.ServerError)
                    return@launch
                }
                // Status 0 marks success, and returnResult is passed on through an unchecked cast.
                if (entity.statusCode == 0) {
                    @Suppress("UNCHECKED_CAST")
                    onSuccess.invoke(entity.returnResult as W)
                    return@launch
                }

                // Code 110 is broadcast through ObservableManager under a fixed key so listeners
                // can react to a login elsewhere, then also reported to this caller; its message
                // skips the fallback text.
                if (entity.statusCode == HttpConfig.ERR_CODE_TOKEN_INVALID) {
                    Logger.d(entity.errorMsg)
                    // 用户可能已在另一台设备登录，通知观察者
                    ObservableManager.get().notify(
                        "KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE",
                        Failure.BusinessError(entity.statusCode, entity.errorMsg)
                    )
                    onFailure.invoke(Failure.BusinessError(entity.statusCode, entity.errorMsg))
                } else {
                    Logger.d(entity.errorMsg)
                    // Null or empty server messages become UNKNOWN_NETWORK_ERROR, written back
                    // into the entity; for example status 5 with message "" yields
                    // BusinessError(5, UNKNOWN_NETWORK_ERROR).
                    entity.errorMsg = if (entity.errorMsg.isNullOrEmpty()) {
                        UNKNOWN_NETWORK_ERROR
                    } else {
                        entity.errorMsg
                    }
                    onFailure.invoke(Failure.BusinessError(entity.statusCode, entity.errorMsg))
                }

            } else {
                // Non-2xx HTTP status codes become ServerError without reading the error body.
                onFailure.invoke(Failure.ServerError)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine ends when its scope is cancelled, instead
            // of invoking the failure callback.
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Only an unresolvable host counts as a connection failure; timeouts, parse errors and
            // any other exception become ServerError.
            if (e is UnknownHostException) {
                onFailure.invoke(Failure.NetworkConnection)
            } else {
                onFailure.invoke(Failure.ServerError)
            }
        }
    }
}

/**
 * The same request, for callers that name the failure callback onError.
 */
@JvmName("httpRequestOnError")
fun <W> BaseViewModel.httpRequest(
    request: suspend () -> Response<HttpEntity<W>>,
    success: (W) -> Unit,
    onError: (failure: Failure) -> Unit
) {
    // Forwards with the ViewModel's own viewModelScope.
    httpRequest(request, success, onError, viewModelScope)
}

/**
 * The same request with the ViewModel passed in; lifecycleScope defaults to its viewModelScope.
 */
fun <W> httpRequest(
    viewModel: BaseViewModel,
    call: suspend () -> Response<HttpEntity<W>>,
    success: (W) -> Unit,
    failure: (failure: Failure) -> Unit,
    lifecycleScope: CoroutineScope = viewModel.viewModelScope
) {
    // Same request, with the view model passed as the first argument instead of as the receiver.
    viewModel.httpRequest(call, success, failure, lifecycleScope)
}

fun <W> httpRequest(
    viewModel: BaseViewModel,
    request: suspend () -> Response<HttpEntity<W>>,
    success: (W) -> Unit,
    failure: (failure: Failure) -> Unit
) {
    // The scope falls back to the view model's viewModelScope.
    viewModel.httpRequest(request, success, failure)
}

fun <W> httpRequest(
    scope: ViewModel,
    block: suspend () -> Response<HttpEntity<W>>,
    success: (W) -> Unit,
    error: (failure: Failure) -> Unit
) {
    // Uses the given ViewModel's viewModelScope as the launch scope.
    scope.httpRequest(block, success, error, scope.viewModelScope)
}
