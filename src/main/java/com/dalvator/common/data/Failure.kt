package com.dalvator.common.data

/**
 * Why a request failed: no network, a bad server answer, data that could not be used, or an
 * answer whose statusCode was not success (with the server's message).
 */
sealed class Failure {
    object NetworkConnection : Failure()
    object ServerError : Failure()
    object DataError : Failure()
    data class BusinessError(val statusCode: Int?, val errorMsg: String?) : Failure()
}
