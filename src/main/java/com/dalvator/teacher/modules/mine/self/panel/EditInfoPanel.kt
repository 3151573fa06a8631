/*
 * Shows an edit form as an overlay inside the activity's content root. Construction inflates,
 * attaches and wires the view, setData and setCallback fill it, and show raises it and opens the
 * keyboard. Both buttons end in dismiss, which detaches the view and then runs cancelCallback, so
 * that callback also follows a confirm.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.onGlobalLayout
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.showSoftInput
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_edit_info.view.*

class EditInfoPanel(val activity: Activity) {
    private val contentView: ViewGroup = activity.findViewById(android.R.id.content)

    private val mContentView =
            LayoutInflater.from(activity).inflate(R.layout.view_edit_info, contentView, false)

    var onConfirmClick: ((String) -> Unit)? = null

    var cancelCallback: (() -> Unit)? = null

    companion object {
        fun getInstance(activity: Activity): EditInfoPanel = EditInfoPanel(activity)
    }

    fun setData(title: String, content: String?, hint: String): EditInfoPanel {
        mContentView.titleTextView.text = title
        mContentView.inputEditText.setText(content)
        mContentView.inputEditText.hint = hint
        return this
    }

    fun setCallback(callback: (String) -> Unit, cancelCallback: () -> Unit): EditInfoPanel {
        this.onConfirmClick = callback
        this.cancelCallback = cancelCallback
        return this
    }

    fun show(): EditInfoPanel {
        mContentView.visibility = View.VISIBLE
        mContentView.bringToFront()
        showKeyboard(mContentView.inputEditText)
        return this
    }

    fun dismiss() {
        if (isShowing()) {
            mContentView.inputEditText.hideSoftInput()
            contentView.removeView(mContentView)
            cancelCallback?.invoke()
        }
    }

    private fun isShowing(): Boolean {
        // True only while this view is attached and a titleContainer exists under the root; a
        // panel built while another was attached was never added, so its dismiss does nothing.
        return mContentView.parent != null && contentView.findViewById<View>(R.id.titleContainer) != null
    }


    init {
        // Adds the view only when no titleContainer is already under the root, so a second panel
        // does not stack on a visible one.
        if (contentView.findViewById<View>(R.id.titleContainer) == null) {
            contentView.addView(mContentView)
        }
        // An empty listener makes the root clickable, so taps that reach it are consumed there.
        contentView.setOnClickListener {}
        mContentView.cancelButton.setNoDoubleClickCallback {
            dismiss()
        }
        mContentView.completeButton.setNoDoubleClickCallback {
            onConfirmClick?.invoke(mContentView.inputEditText.text.toString())
            dismiss()

        }
    }


    private fun showKeyboard(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // After layout the cursor moves to the end; text "abc" puts it at index 3.
        editText.onGlobalLayout { editText.setSelection(editText.text.toString().length) }
        editText.showSoftInput()
    }
}
