/*
 * A dialog with no title bar that shows a message, a percentage label and a progress bar from its
 * own layout. The Builder's make creates it, fills in the message and resets progress to zero.
 * setProgress turns a fraction into a whole percent, and the bar and the label both show that
 * percent.
 */
package com.dalvator.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvator.common.R

/**
 * A loading dialog with a message and a percentage; setProgress takes the fraction done, 0 to 1.
 * Built through Builder (LoadingDialogBuilder).
 */
class ProgressLoadingDialog private constructor(context: Context) : Dialog(context) {

    private val messageTextView: TextView
    private val progressTextView: TextView
    private val progressBar: ProgressBar

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common_progress_loading, null)
        messageTextView = view.findViewById(R.id.loadingMessageTextView)
        progressTextView = view.findViewById(R.id.loadingProgressTextView)
        progressBar = view.findViewById(R.id.loadingProgressBar)
        setContentView(view)
        // ColorDrawable(0) is fully transparent, so the theme's window background does not show
        // around the inflated layout.
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    fun setProgress(progress: Float) {
        // Truncates rather than rounds: 0.257 gives 25.7 and then 25, so the bar and label show 25
        // and "25%". Values above 1 are not clamped, so the label can show more than 100%.
        val percent = (progress * 100).toInt()
        progressBar.progress = percent
        progressTextView.text = "$percent%"
    }

    class Builder(context: Context) : LoadingDialogBuilder<ProgressLoadingDialog>(context) {
        override fun make(context: Context, message: String?) = ProgressLoadingDialog(context).apply {
            messageTextView.text = message
            // Starts at 0% before the dialog is first shown.
            setProgress(0f)
        }
    }
}
