/*
 * Shows a dialog that collects a name, phone, qq and wx entry and hands them to a callback. The
 * constructor inflates the layout, creates the AlertDialog, passes both to setupDialogStuff, then
 * wires the confirm and cancel buttons. Confirm checks the two required fields, builds a map,
 * calls confirmCallback and then dismisses.
 */
package com.dalvator.common.view

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.dalvator.common.R
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.toast


class WatermarkSettingDialog(
    activity: Activity,
    cancelable: Boolean = false,
    val confirmCallback: ((Map<String, String>) -> Unit)? = null
) {

    private var dialog: androidx.appcompat.app.AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_watermark_set, null)
        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener {

            }
        dialog = dialogBuilder.create()
        activity.setupDialogStuff(view, dialog, cancelable = cancelable)

        view.findViewById<Button>(R.id.confirmButton).setNoDoubleClickCallback {
            val name = view.findViewById<EditText>(R.id.nameEditText).text.toString()
            val phone = view.findViewById<EditText>(R.id.phoneEditText).text.toString()
            // Name and phone are required; an empty one shows a toast and returns from the click
            // lambda only, so the dialog stays open. Whitespace-only input passes this check.
            if (name.isEmpty()) {
                activity.toast("姓名不能为空")
                return@setNoDoubleClickCallback
            }
            if (phone.isEmpty()) {
                activity.toast("手机号不能为空")
                return@setNoDoubleClickCallback
            }
            // The map always holds four keys; qq and wx can be empty strings because they are not
            // checked.
            val info = HashMap<String, String>().apply {
                put("name", view.findViewById<EditText>(R.id.nameEditText).text.toString())
                put("phone", view.findViewById<EditText>(R.id.phoneEditText).text.toString())
                put("qq", view.findViewById<EditText>(R.id.qqEditText).text.toString())
                put("wx", view.findViewById<EditText>(R.id.wxEditText).text.toString())
            }
            confirmCallback?.invoke(info)
            dismiss()
        }
        view.findViewById<Button>(R.id.cancelButton).setNoDoubleClickCallback {
            dismiss()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
