/*
 * Generic server reply holding a status code, error text and typed result.
 */
package com.dalvator.common.platform.http

class HttpEntity<T> {
    var statusCode: Int = -1
    var errorMsg: String? = null
    var returnResult: T? = null
}
