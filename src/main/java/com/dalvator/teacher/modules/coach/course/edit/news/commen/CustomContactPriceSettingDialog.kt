/*
 * Shows a bottom-anchored, non-cancelable dialog for entering a custom contact price and accepts
 * it only between 4 and 100 inclusive. The constructor sizes the window, prefills the field with
 * the cursor at its end, and wires the two buttons to the caller's handlers. Confirm refuses empty
 * text, parses the rest into mPriceF, passes it through myFormatDecimalPlace(2) and then checks
 * the range. Any refusal shows a toast and keeps the dialog open. Success calls the finish handler
 * and then dismiss.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.commen

import android.app.Activity
import android.text.InputType
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R

class CustomContactPriceSettingDialog {

    private var mDialog: AlertDialog? = null

    val activity: Activity
    /**
     * Holds the parsed and formatted price that the range check and the finish handler read; it is
     * reassigned on each confirm tap.
     */
    private var mPriceF: Float

    constructor(
        activity: Activity,
        currentPrice: Float?,
        mFinishHandler: ((price: Float) -> Unit),
        mCancelHandler: (() -> Unit)
    ) {
        this.activity = activity
        mPriceF = -1f
        val v = activity.layoutInflater.inflate(R.layout.dialog_custom_contact_price_setting, null)
        // Height is three fifths of the screen, so a 2400 px tall screen gives a 1440 px dialog.
        val mDialogMaxHeight = (DisplayUtils.getScreenHeightPixels(activity).toFloat() * 3 / 5).toInt()
        mDialog = activity
            .let {
                // Not cancelable, so only the cancel and finish buttons close the dialog.
                AlertDialog.Builder(it).setCancelable(false).setOnDismissListener {

                }
                    .create().apply {
                        it.setupDialogStuff(
                            v,
                            this,
                            0,
                            null,
                            true
                        )
                    }
            }
        val lp: WindowManager.LayoutParams? = mDialog?.window?.attributes
        lp?.width = DisplayUtils.getScreenWidthPixels(activity)
        lp?.height = mDialogMaxHeight
        mDialog?.window?.attributes = lp
        mDialog?.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        mDialog?.window?.setGravity(Gravity.BOTTOM)

        v.findViewById<EditText>(R.id.inputPriceEdittext).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        currentPrice?.let {
            if (it > 0) {
                v.findViewById<EditText>(R.id.inputPriceEdittext).setText(it.toStringFloat(2))
                // Puts the cursor after the prefilled text, so typing appends to it; for text of
                // length 5 the cursor sits at index 5.
                v.findViewById<EditText>(R.id.inputPriceEdittext).setSelection(v.findViewById<EditText>(R.id.inputPriceEdittext).text.toString().length)
            }
        }
        v.findViewById<Button>(R.id.cancelButton).apply {
            setNoDoubleClickCallback {
                mCancelHandler.invoke()
                dismiss()
            }
        }
        v.findViewById<Button>(R.id.finishButton).apply {
            setNoDoubleClickCallback {
                var price: String? = v.findViewById<EditText>(R.id.inputPriceEdittext).text?.toString()?.trim()
                // Blank input is refused here with its own toast before any parsing, so the finish
                // handler never runs for an empty field.
                if (price.isNullOrEmpty()) {
                    ToastUtils.showToast("请输入金额")
                    return@setNoDoubleClickCallback
                }

                try {
                    if (price.isNullOrEmpty()) {
                        mPriceF = -1f
                    } else {
                        // Unparsable text such as "." gives null from toFloatOrNull and becomes
                        // -1f before formatting.
                        mPriceF = price?.toFloatOrNull() ?: -1f
                    }
                    mPriceF  = mPriceF.myFormatDecimalPlace(2)
                    v.findViewById<EditText>(R.id.inputPriceEdittext).hideSoftInput()
                } catch (e: Exception) {
                    activity.toast("请输入正确的金额")
                    return@setNoDoubleClickCallback
                }

                // Both bounds are inclusive: a formatted 4 or 100 passes, while 3.99 or 100.01 is
                // refused with a low or high toast respectively.
                if (mPriceF < 4){
                    ToastUtils.showToast("价格过低")
                    return@setNoDoubleClickCallback
                }else if (mPriceF > 100){
                    ToastUtils.showToast("价格过高")
                    return@setNoDoubleClickCallback
                }

                // This is reached only after every check passes, and the handler runs before the
                // dialog closes.
                mFinishHandler.invoke(mPriceF)
                dismiss()
            }
        }

    }

    fun dismiss() {
        mDialog?.dismiss()
    }

}
