/*
 * Builds a selection dialog that lists the given options in a toggleable grid, with an optional
 * title and cancel and finish buttons. The init block inflates the layout, creates the
 * AlertDialog, passes both to setupDialogStuff, then fills the SelectRecycleView and wires the
 * buttons. Selection state lives in the OptionData objects passed in, so taps change the caller's
 * items directly. Finish hands every option still flagged selected to confirmCallback. Cancel runs
 * the optional cancelCallback. Both then close the dialog.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.bean.OptionData
import kotlinx.android.synthetic.main.dialog_select_option.view.*

class OtherSelectDialog(
    activity: Activity,
    titleText: String = "",
    datas: List<OptionData>,
    cancelable: Boolean = false,
    val cancelCallback: (() -> Unit)? = null,
    val confirmCallback: (selectDatas: List<OptionData>) -> Unit
) {
    // Assigned once in init and used by dismiss, which both buttons call.
    private var dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_select_option, null)
        val builder = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
        val dialog = builder.create()

        activity.setupDialogStuff(view, dialog, cancelable = cancelable)

        this.dialog = dialog

        view.apply {
            // Items whose selected flag is already true show as selected, because the adapter
            // binds each view's state from that flag.
            this.recyclerView.setData(datas)
            if (titleText.isEmpty()) {
                titleTextView.beGone()
            } else {
                titleTextView.beVisible()
                titleTextView.text = titleText
            }

            cancelButton.setNoDoubleClickCallback {
                cancelCallback?.invoke()
                // The callback runs before the dismiss, while the dialog is still open.
                dismiss()
            }

            finishButton.setNoDoubleClickCallback {
                // Keeps only options with selected true, in list order, so an untouched list with
                // no preselected items yields an empty list.
                val selectDatas = recyclerView.getAllSelectData()
                confirmCallback.invoke(selectDatas)
                dismiss()
            }
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
