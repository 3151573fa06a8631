package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.dalvator.common.R

/**
 * A spinner with an optional message that shows itself when created and can't be cancelled;
 * the caller dismisses it when its work is done.
 */
class MyProgressDialog(activity: Activity, message: String?) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_loading, null)
        view.findViewById<TextView>(R.id.loadingMessageTextView).apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(0))
        setCancelable(false)
        show()
    }
}
