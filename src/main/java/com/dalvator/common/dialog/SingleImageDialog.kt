/*
 * Wraps a plain Dialog around a layout with an image and a button. init wires a click that only
 * closes the dialog, and the chained setters replace the image and the button's behaviour before
 * show() displays it.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dalvator.common.R

/**
 * An image with one button under it. Setters return this for chaining; call show() last.
 */
class SingleImageDialog(activity: Activity) {

    private val dialog = Dialog(activity)
    private val imageView: ImageView
    private val button: Button

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_single_image, null)
        imageView = view.findViewById(R.id.singleImageView)
        button = view.findViewById(R.id.singleImageButton)
        // This default is replaced as a whole when setSingleButtonClickListener is called.
        button.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    fun setImageRes(resId: Int): SingleImageDialog {
        imageView.setImageResource(resId)
        return this
    }

    /** The button closes the dialog, then runs listener. */
    fun setSingleButtonClickListener(text: String, listener: () -> Unit): SingleImageDialog {
        button.text = text
        button.setOnClickListener {
            // The dismiss is issued first, so the listener runs while the dialog is already
            // closing.
            dialog.dismiss()
            listener()
        }
        return this
    }

    fun show() {
        dialog.show()
    }
}
