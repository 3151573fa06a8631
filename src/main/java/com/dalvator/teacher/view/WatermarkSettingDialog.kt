/*
 * Shows a dialog that collects watermark contact details: name, phone, QQ and WeChat. Confirm
 * requires a non-empty name and phone and shows a toast otherwise, leaving the dialog open. When
 * both are present, all four values go to confirmCallback as a map keyed "name", "phone", "qq" and
 * "wx", and then the dialog closes. Cancel closes it without calling back.
 */
package com.dalvator.teacher.view

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R

class WatermarkSettingDialog(
    activity: Activity,
    cancelable: Boolean = false,
    val confirmCallback: ((Map<String, String>) -> Unit)? = null,
) {

    /**
     * Assigned once in init before any listener can use it.
     */
    private var dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_watermark_set, null)
        dialog = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
            .create()

        // The same cancelable flag goes both to the builder and to this setup call.
        activity.setupDialogStuff(view, dialog, cancelable = cancelable)

        view.findViewById<Button>(R.id.confirmButton).setNoDoubleClickCallback {

            val name = view.findViewById<EditText>(R.id.nameEditText).text.toString()
            val phone = view.findViewById<EditText>(R.id.phoneEditText).text.toString()

            // Name is checked first, so when both fields are empty only the name message is shown.
            if (name.isEmpty()) {
                activity.toast("姓名不能为空")
                return@setNoDoubleClickCallback
            } else if (phone.isEmpty()) {
                activity.toast("手机号不能为空")
                return@setNoDoubleClickCallback
            }

            // The qq and wx entries may be empty strings, because only name and phone are
            // validated.
            val map = hashMapOf<String, String>()

            map["name"] = view.findViewById<EditText>(R.id.nameEditText).text.toString()
            map["phone"] = view.findViewById<EditText>(R.id.phoneEditText).text.toString()
            map["qq"] = view.findViewById<EditText>(R.id.qqEditText).text.toString()
            map["wx"] = view.findViewById<EditText>(R.id.wxEditText).text.toString()

            // The callback runs before dismissal; with no callback the dialog simply closes.
            confirmCallback?.invoke(map)
            dismiss()
        }

        view.findViewById<Button>(R.id.cancelButton).setNoDoubleClickCallback {
            dismiss()
        }
    }

    /**
     * Public so the owner can also close the dialog from outside.
     */
    fun dismiss() {
        dialog.dismiss()
    }


}
