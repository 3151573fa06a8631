package com.dalvator.common.view

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.dalvator.common.R

/**
 * Asks for one line of text under a title. Setters return this for chaining; call show() last.
 * With setEditFinishListener the confirm button closes the dialog and hands over the text; with
 * setEditFinishNoDismissListener the listener gets the dialog too and decides when to close it.
 * The text is handed over as typed (not trimmed).
 */
class MyEditDialog(activity: Activity) {

    private val dialog = Dialog(activity)
    private val titleTextView: TextView
    private val editText: EditText

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_edit, null)
        titleTextView = view.findViewById(R.id.editTitleTextView)
        editText = view.findViewById(R.id.editContentEditText)
        view.findViewById<View>(R.id.editCancelTextView).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.editConfirmTextView).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    fun setTitle(title: String?): MyEditDialog {
        titleTextView.text = title
        return this
    }

    fun setHint(hint: String?): MyEditDialog {
        editText.hint = hint
        return this
    }

    fun setDefaultContentText(text: String?): MyEditDialog {
        editText.setText(text)
        editText.setSelection(editText.text.length)
        return this
    }

    fun setNumberInputType(): MyEditDialog {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        return this
    }

    fun setEditFinishListener(callback: (String) -> Unit): MyEditDialog {
        dialog.findViewById<View>(R.id.editConfirmTextView).setOnClickListener {
            dialog.dismiss()
            callback(editText.text.toString())
        }
        return this
    }

    fun setEditFinishNoDismissListener(listener: (MyEditDialog, String) -> Unit): MyEditDialog {
        dialog.findViewById<View>(R.id.editConfirmTextView).setOnClickListener {
            listener(this, editText.text.toString())
        }
        return this
    }

    fun show() {
        dialog.show()
        editText.requestFocus()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
