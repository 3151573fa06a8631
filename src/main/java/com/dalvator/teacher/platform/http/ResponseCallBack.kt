/*
 * Callback contract reporting success content with its status, or a failure code with a message.
 */
package com.dalvator.teacher.platform.http

interface ResponseCallBack {
    fun onSuccess(contentMsg: String, status: Int, errorMsg: String)
    fun onFailure(statusCode: Int, errorMsg: String)
}
