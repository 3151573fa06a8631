/*
 * Builds a fixed-width alert dialog where the user sets how many options a choice question has (4
 * to 6) and which single letter, A to F, is the right answer. The count lives in answerNumber and
 * the letter in singleRightAnswer. The minus and plus buttons change the count, grey out at the
 * bounds and hide or reveal the E and F radio buttons. The radio group listener records whichever
 * letter is checked. Confirming passes count and letter to confirmCallback and then dismisses,
 * while cancelling only dismisses.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion

import android.app.Activity
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * confirmCallback receives the option count first and the chosen letter second; it may be null.
 */
class SCChoiceQuestionDialog(
    val activity: Activity, cancelable: Boolean = false,
    val confirmCallback: ((Int, String) -> Unit)? = null
) {
    /**
     * Option count, kept within 4..6 by the two button handlers; it starts at the lower bound.
     */
    private var answerNumber = 4
    /**
     * Letter of the checked radio button; it starts as "A" to match the A button checked in init.
     */
    private var singleRightAnswer = "A"
    /**
     * Assigned inside builder.create().apply before any other use, so dismiss works once the
     * constructor returns.
     */
    private lateinit var dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.live_class_dialog_choice_question, null)

        val builder = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener {

            }
        builder.create().apply {
            activity.setupDialogStuff(view, this, cancelable = cancelable)
            dialog = this
        }

        // Width is 320 dp converted to pixels; if the window is null these writes are skipped.
        val lp = dialog.window?.attributes
        lp?.width = DisplayUtils.dp2px(activity, 320f)
        dialog.window?.attributes = lp
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)

        // The group listener is not attached yet, so this check does not fire it; the initial "A"
        // in singleRightAnswer keeps the two in step.
        view.findViewById<RadioButton>(R.id.aOptionTextView).isChecked = true

        val countTextView = view.findViewById<TextView>(R.id.countTextView)
        countTextView.text = answerNumber.toString()

        // True on entry because the count starts at 4, so the minus button begins greyed out.
        if (answerNumber <= 4) {
            view.findViewById<TextView>(R.id.subtractButton).setTextColorRes(R.color.live_class_divider)
        }
        view.findViewById<TextView>(R.id.subtractButton).setNoDoubleClickCallback {
            // Guard keeps the count from dropping below 4.
            if (answerNumber <= 4) {
                return@setNoDoubleClickCallback
            }

            answerNumber--

            if (answerNumber <= 4) {
                view.findViewById<TextView>(R.id.subtractButton).setTextColorRes(R.color.live_class_divider)
            }
            // After a decrement the count is at most 5, so the plus button is shown as active
            // again.
            if (answerNumber < 6) {
                view.findViewById<TextView>(R.id.addButton).setTextColorRes(R.color.blue_3a78e6)
            }
            view.findViewById<TextView>(R.id.countTextView).text = answerNumber.toString()

            // Hiding a checked E or F would leave a hidden answer, so A is rechecked, which fires
            // the group listener and resets singleRightAnswer. Example: count 6 with F checked,
            // minus gives 5, F hides and A is checked; with E checked at 5, minus gives 4 and A is
            // checked.
            if (answerNumber == 4) {
                view.findViewById<RadioButton>(R.id.eOptionTextView).beGone()
                view.findViewById<RadioButton>(R.id.fOptionTextView).beGone()
                if (singleRightAnswer == "E" || singleRightAnswer == "F") {
                    view.findViewById<RadioButton>(R.id.aOptionTextView).isChecked = true
                }
            }
            if (answerNumber == 5) {
                view.findViewById<RadioButton>(R.id.eOptionTextView).beVisible()
                view.findViewById<RadioButton>(R.id.fOptionTextView).beGone()
                if (singleRightAnswer == "F") {
                    view.findViewById<RadioButton>(R.id.aOptionTextView).isChecked = true
                }
            }
            if (answerNumber == 6) {
                view.findViewById<RadioButton>(R.id.eOptionTextView).beVisible()
                view.findViewById<RadioButton>(R.id.fOptionTextView).beVisible()
            }
        }
        view.findViewById<TextView>(R.id.addButton).setNoDoubleClickCallback {
            // Guard keeps the count from rising above 6.
            if (answerNumber >= 6) {
                return@setNoDoubleClickCallback
            }

            answerNumber++

            if (answerNumber >= 6) {
                view.findViewById<TextView>(R.id.addButton).setTextColorRes(R.color.live_class_divider)
            }
            if (answerNumber > 4) {
                view.findViewById<TextView>(R.id.subtractButton).setTextColorRes(R.color.blue_3a78e6)
            }
            view.findViewById<TextView>(R.id.countTextView).text = answerNumber.toString()

            if (answerNumber == 4) {
                view.findViewById<RadioButton>(R.id.eOptionTextView).beGone()
                view.findViewById<RadioButton>(R.id.fOptionTextView).beGone()
            }
            if (answerNumber == 5) {
                view.findViewById<RadioButton>(R.id.eOptionTextView).beVisible()
                view.findViewById<RadioButton>(R.id.fOptionTextView).beGone()
            }
            if (answerNumber == 6) {
                view.findViewById<RadioButton>(R.id.eOptionTextView).beVisible()
                view.findViewById<RadioButton>(R.id.fOptionTextView).beVisible()
            }
        }
        // Maps the checked id to its letter; any other id leaves the letter unchanged.
        view.findViewById<RadioGroup>(R.id.mRadioGroup).setOnCheckedChangeListener { radioGroup, checkId ->
            when (checkId) {
                R.id.aOptionTextView -> {
                    singleRightAnswer = "A"
                }
                R.id.bOptionTextView -> {
                    singleRightAnswer = "B"
                }
                R.id.cOptionTextView -> {
                    singleRightAnswer = "C"
                }
                R.id.dOptionTextView -> {
                    singleRightAnswer = "D"
                }
                R.id.eOptionTextView -> {
                    singleRightAnswer = "E"
                }
                R.id.fOptionTextView -> {
                    singleRightAnswer = "F"
                }

            }
        }

        // The callback runs before dismissal; with a null callback this only dismisses.
        view.findViewById<Button>(R.id.confirmButton).setNoDoubleClickCallback {
            confirmCallback?.invoke(answerNumber, singleRightAnswer)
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
