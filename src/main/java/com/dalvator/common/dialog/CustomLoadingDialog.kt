package com.dalvator.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.dalvator.common.R

/**
 * A spinner with a message, built through Builder. Nothing shows until show().
 */
class CustomLoadingDialog private constructor(context: Context) : Dialog(context) {

    private val messageTextView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common_loading, null)
        messageTextView = view.findViewById(R.id.loadingMessageTextView)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    class Builder(private val context: Context) {
        private var message: String? = null
        private var cancelable = true
        private var cancelOutside = true

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setCancelOutside(cancelOutside: Boolean): Builder {
            this.cancelOutside = cancelOutside
            return this
        }

        fun create(): CustomLoadingDialog {
            val dialog = CustomLoadingDialog(context)
            dialog.messageTextView.text = message
            dialog.messageTextView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelOutside)
            return dialog
        }
    }
}
