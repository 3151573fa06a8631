/*
 * Builds a tip dialog from an inflated layout during construction and sizes it to the screen width
 * minus a 30f margin, centred on a styled background. Its button passes the checkbox state to the
 * caller's callback and then closes the dialog.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.dialog

import android.app.Activity
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class SelectStudentTipDialog(
    val activity: Activity,
    onDialogConfirm: (isCheck: Boolean) -> Unit
) {
    /**
     * Holds the dialog created in init, so dismiss can close it later.
     */
    private var mDialog: AlertDialog? = null

    init {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_select_student_tip, null)
        val dialog = AlertDialog.Builder(activity)
                .setCancelable(false)
                .setOnDismissListener { }
                .create()
        activity.setupDialogStuff(contentView, dialog, cancelOutside = true)
        mDialog = dialog
        val lp = mDialog?.window?.attributes
        // The width is the screen width in pixels less DisplayUtils.dp2px(activity, 30f), applied
        // by writing the edited attributes back to the window.
        lp?.width =
            DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dp2px(activity, 30f)
        mDialog?.window?.attributes = lp
        mDialog?.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        mDialog?.window?.setGravity(Gravity.CENTER)

        // The checkbox is read at tap time, so the callback gets its current state, and dismiss
        // runs only after the callback returns.
        contentView.findViewById<Button>(R.id.iKnowBtn).setNoDoubleClickCallback {
            onDialogConfirm.invoke(contentView.findViewById<CheckBox>(R.id.mCheckBox).isChecked)
            dismiss()
        }
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

}
