/*
 * Shows a bottom-anchored, non-cancelable dialog where the user types a course price and then
 * confirms or cancels. The constructor builds and sizes the window, prefills the field from the
 * current price, and wires both buttons. Each button runs its caller-supplied handler first and
 * then closes the dialog through dismiss. Confirm parses the trimmed text into mPriceF and hands
 * -1f to the handler when the field is empty or not a number, so callers must read -1f as no
 * price.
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
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class CoursePriceSettingDialog {

    private var mDialog: AlertDialog? = null

    val activity: Activity
    /**
     * Parsed price passed to the finish handler; it is reassigned on each confirm tap, and -1f
     * marks empty or unparsable input.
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
        val v = activity.layoutInflater.inflate(R.layout.dialog_course_price_setting, null)
        // Height is three fifths of the screen, so a 2000 px tall screen gives a 1200 px dialog.
        val mDialogMaxHeight = (DisplayUtils.getScreenHeightPixels(activity).toFloat() * 3 / 5).toInt()
        mDialog = activity
            .let {
                // Because it is not cancelable, the back key and outside taps do nothing, and only
                // the two buttons close it.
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
        // The edited attributes are assigned back to the window so that the full screen width and
        // capped height take effect.
        mDialog?.window?.attributes = lp
        mDialog?.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        mDialog?.window?.setGravity(Gravity.BOTTOM)

        v.findViewById<EditText>(R.id.inputPriceEdittext).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        currentPrice?.let {
            // Only positive prices are prefilled, so a null, zero or negative current price leaves
            // the field empty.
            if (it > 0) {
                v.findViewById<EditText>(R.id.inputPriceEdittext).setText(it.toStringFloat(2))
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


                try {

                    if (price.isNullOrEmpty()) {
                        mPriceF = -1f
                    } else {
                        // toFloatOrNull returns null for text such as "1.2.3", which falls back to
                        // -1f, while "12.5" yields 12.5f.
                        mPriceF = price?.toFloatOrNull() ?: -1f
                    }
                    v.findViewById<EditText>(R.id.inputPriceEdittext).hideSoftInput()
                } catch (e: Exception) {
                    activity.toast("请输入正确的金额")
                    return@setNoDoubleClickCallback
                }
                mFinishHandler.invoke(mPriceF)
                dismiss()
            }
        }

    }

    fun dismiss() {
        mDialog?.dismiss()
    }

}
