/*
 * Callbacks for a payment's outcome: success, cancellation, or an error code with message.
 */
package com.dalvator.teacher.modules.pay.utils

interface PayListener {

    fun onPaySuccess()

    fun onPayCancel()

    fun onPayError(error_code: Int, message: String)

}
