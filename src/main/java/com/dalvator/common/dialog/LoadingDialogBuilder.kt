package com.dalvator.common.dialog

import android.app.Dialog
import android.content.Context

/**
 * The Builder that CustomLoadingDialog and ProgressLoadingDialog share: a message, whether the
 * dialog can be cancelled and whether a touch outside cancels it. create() makes the dialog with
 * the message (make) and sets the other two.
 */
abstract class LoadingDialogBuilder<D : Dialog>(private val context: Context) {
    private var message: String? = null
    private var cancelable = true
    private var cancelOutside = true

    fun setMessage(message: String?): LoadingDialogBuilder<D> {
        this.message = message
        return this
    }

    fun setCancelable(cancelable: Boolean): LoadingDialogBuilder<D> {
        this.cancelable = cancelable
        return this
    }

    fun setCancelOutside(cancelOutside: Boolean): LoadingDialogBuilder<D> {
        this.cancelOutside = cancelOutside
        return this
    }

    protected abstract fun make(context: Context, message: String?): D

    fun create(): D {
        val dialog = make(context, message)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelOutside)
        return dialog
    }
}
