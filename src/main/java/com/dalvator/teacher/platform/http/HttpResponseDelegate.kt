package com.dalvator.teacher.platform.http

import androidx.lifecycle.viewModelScope
import com.dalvator.common.data.Failure
import com.dalvator.teacher.core.base.BaseViewModel
import com.dalvator.teacher.logger.LoggerMagic
import com.dalvator.teacher.platform.observe.ObservableManager
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import retrofit2.Response

const val UNKNOWN_NETWORK_ERROR = "获取数据失败，请重试。"

/**
 * Callbacks run in viewModelScope, which uses the main dispatcher and is cancelled when the
 * ViewModel is cleared.
 */
fun <W> BaseViewModel.httpRequest(
    request: suspend () -> Response<HttpEntity<W>>,
    onSuccess: (W) -> Unit,
    onFailure: (failure: Failure) -> Unit
) {
    viewModelScope.launch {
        try {
            val response = request.invoke()
            if (response.isSuccessful) {
                val entity = response.body()
                if (entity == null) {
                    LoggerMagic.d(response.code(), "HttpResponseDelegate.kt", "invokeSuspend", 33)
                    onFailure.invoke(Failure.ServerError)
                    return@launch
                }
                if (entity.statusCode == 0) {
                    @Suppress("UNCHECKED_CAST")
                    onSuccess.invoke(entity.returnResult as W)
                    return@launch
                }

                // Observers are notified before the caller's onFailure runs.
                if (entity.statusCode == HttpConfig.ERR_CODE_TOKEN_INVALID) {
                    LoggerMagic.d(entity.errorMsg, "HttpResponseDelegate.kt", "invokeSuspend", 40)
                    // 用户可能已在另一台设备登录，通知观察者
                    ObservableManager.get().notify(
                        "KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE",
                        Failure.BusinessError(entity.statusCode, entity.errorMsg)
                    )
                    onFailure.invoke(Failure.BusinessError(entity.statusCode, entity.errorMsg))
                } else {
                    LoggerMagic.d(entity.errorMsg, "HttpResponseDelegate.kt", "invokeSuspend", 53)
                    // Callers always get a non-empty message to show.
                    entity.errorMsg = if (entity.errorMsg.isNullOrEmpty()) {
                        UNKNOWN_NETWORK_ERROR
                    } else {
                        entity.errorMsg
                    }
                    onFailure.invoke(Failure.BusinessError(entity.statusCode, entity.errorMsg))
                }

            } else {
                onFailure.invoke(Failure.ServerError)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only DNS failures map to NetworkConnection; timeouts and other IO errors become
            // ServerError.
            if (e is UnknownHostException) {
                onFailure.invoke(Failure.NetworkConnection)
            } else {
                onFailure.invoke(Failure.ServerError)
            }
        }
    }
}
