/*
 * Builds a borderless loading dialog from the shared loading layout. The private constructor
 * inflates the layout and keeps its message view, so only Builder.make can create one; make fills
 * in the message, and LoadingDialogBuilder.create then applies the cancel settings.
 */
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
 * A spinner with a message, built through Builder (LoadingDialogBuilder). Nothing shows until show().
 */
class CustomLoadingDialog private constructor(context: Context) : Dialog(context) {

    private val messageTextView: TextView

    init {
        // The window feature has to be requested before setContentView below, because Android
        // refuses feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common_loading, null)
        messageTextView = view.findViewById(R.id.loadingMessageTextView)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    class Builder(context: Context) : LoadingDialogBuilder<CustomLoadingDialog>(context) {
        override fun make(context: Context, message: String?) = CustomLoadingDialog(context).apply {
            messageTextView.text = message
            // A null or empty message hides the text view, which leaves only the spinner in the
            // dialog.
            messageTextView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
