/*
 * Shows a modal dialog where the user picks a sign-in duration of 30, 60, 120 or 180 seconds and
 * confirms it. All setup happens in the constructor: it inflates the layout, builds the
 * AlertDialog, sizes and styles its window, and wires click handlers for the four duration items
 * and the two buttons. Each duration handler records its seconds in durationTime, which confirm
 * then passes to confirmCallback before closing.
 */
package com.dalvator.teacher.modules.live.exercises.signin

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.live_class_dialog_sign_in_setting.view.*

class SCSignInSettingDialog(
    val activity: Activity,
    cancelable: Boolean = false,
    val confirmCallback: ((durationTime: Int) -> Unit)? = null
) {

    private lateinit var dialog: AlertDialog
    // Value in seconds sent to confirmCallback; stays 180 unless a duration item is tapped.
    private var durationTime = 180

    init {
        val view: View = activity.layoutInflater.inflate(R.layout.live_class_dialog_sign_in_setting, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }
        // The dialog must be created here, before setupDialogStuff and the window changes below
        // use it.
        dialog = builder.create()
        activity.setupDialogStuff(view, dialog, cancelable = cancelable)
        // Fixes the window width at 370 dp converted to pixels for the current screen.
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = DisplayUtils.dp2px(activity, 370f)
        }
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        // The four handlers differ only in the item they mark and the seconds they store, so after
        // any tap exactly one of the four items is selected.
        view.thirtySecondsItem.setNoDoubleClickCallback {
            view.thirtySecondsItem.isSelected = true
            view.oneMinutesItem.isSelected = false
            view.twoMinutesItem.isSelected = false
            view.threeMinutesItem.isSelected = false
            durationTime = 30
        }
        view.oneMinutesItem.setNoDoubleClickCallback {
            view.thirtySecondsItem.isSelected = false
            view.oneMinutesItem.isSelected = true
            view.twoMinutesItem.isSelected = false
            view.threeMinutesItem.isSelected = false
            durationTime = 60
        }
        view.twoMinutesItem.setNoDoubleClickCallback {
            view.thirtySecondsItem.isSelected = false
            view.oneMinutesItem.isSelected = false
            view.twoMinutesItem.isSelected = true
            view.threeMinutesItem.isSelected = false
            durationTime = 120
        }
        view.threeMinutesItem.setNoDoubleClickCallback {
            view.thirtySecondsItem.isSelected = false
            view.oneMinutesItem.isSelected = false
            view.twoMinutesItem.isSelected = false
            view.threeMinutesItem.isSelected = true
            durationTime = 180
        }
        // The callback runs before dismiss with the latest choice; if confirmCallback is null,
        // confirm just closes the dialog.
        view.confirmButton.setNoDoubleClickCallback {
            confirmCallback?.invoke(durationTime)
            dismiss()
        }
        view.cancelButton.setNoDoubleClickCallback {
            dismiss()
        }
    }

    // Both buttons close the dialog through this method.
    fun dismiss() {
        dialog.dismiss()
    }

}
