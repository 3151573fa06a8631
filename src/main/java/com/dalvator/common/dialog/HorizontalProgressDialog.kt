package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvator.common.R

/**
 * A message over a horizontal progress bar (0 to 100). It shows on show(), or by itself with the
 * first progress reported, unless it was dismissed before (a late progress report after the
 * download ended must not bring it back).
 */
class HorizontalProgressDialog(
    activity: Activity,
    message: String = "正在下载...",
    progress: Int = 0,
    cancelable: Boolean = true
) : Dialog(activity) {

    private val progressBar: ProgressBar
    private val progressTextView: TextView
    private var dismissed = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_horizontal_progress, null)
        view.findViewById<TextView>(R.id.progressMessageTextView).text = message
        progressBar = view.findViewById(R.id.horizontalProgressBar)
        progressTextView = view.findViewById(R.id.progressPercentTextView)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(0))
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        updateProgress(progress)
    }

    private fun updateProgress(progress: Int) {
        progressBar.progress = progress
        progressTextView.text = "$progress%"
    }

    fun setProgress(progress: Int) {
        updateProgress(progress)
        if (!isShowing && !dismissed) show()
    }

    override fun show() {
        dismissed = false
        super.show()
    }

    override fun dismiss() {
        dismissed = true
        super.dismiss()
    }

    /** Shows current out of total as a percentage. */
    fun setLoadingProgress(current: Int, total: Int) {
        if (total > 0) setProgress((current * 100L / total).toInt())
    }
}
