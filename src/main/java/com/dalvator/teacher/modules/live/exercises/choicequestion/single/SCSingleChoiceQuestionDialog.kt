/*
 * Builds and wires up a dialog where the user picks how many options a single-choice question has
 * (4 to 8), which letter is correct, and an answer time of one, three or five minutes. Click
 * handlers and a RadioGroup listener write these choices into three private fields as the user
 * interacts. The confirm button reads those fields, passes them to confirmCallback and dismisses.
 * The add and subtract buttons keep the count within MIN_SIZE..MAX_SIZE, grey out at the limits,
 * and show only the option rows E to H that the count reaches.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.single

import android.app.Activity
import android.view.View
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.live_class_dialog_single_choice_question.view.*

class SCSingleChoiceQuestionDialog(
    val activity: Activity,
    cancelable: Boolean = false,
    /**
     *  (选项个数，正确答案，回答时长)
     */
    val confirmCallback: ((answerNumber: Int, singleRightAnswer: String, durationTime: Int) -> Unit)? = null,
) {

    // Option count, kept between MIN_SIZE and MAX_SIZE by the guards in the add and subtract
    // handlers.
    private var answerNumber: Int = MIN_SIZE
    // Letter of the correct option; the RadioGroup listener updates it, and it is reset to A when
    // the count drops to or below its position.
    private var singleRightAnswer: String = "A"
    // Answer time in seconds; the 180 here is overwritten with 300 by the programmatic five-minute
    // click later in init.
    private var durationTime: Int = 180

    // Created once in init; dismiss() closes it, and the confirm and cancel buttons both call
    // dismiss().
    private var dialog: AlertDialog

    init {

        val dialogView: View = activity.layoutInflater.inflate(R.layout.live_class_dialog_single_choice_question, null)
        val builder = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener(BuilderDismissListener)

        dialog = builder.create().apply {
            activity.setupDialogStuff(dialogView, this, cancelable = cancelable)
        }

        // Sets the width in pixels for 370dp by editing the window's attributes object in place.
        dialog.window?.attributes?.apply {
            // 对话框布局宽度
            width = DisplayUtils.dp2px(activity, 370f)
        }
        // Reassigning the edited attributes makes the window apply the new width, because editing
        // the object alone does not update the window.
        dialog.window?.attributes = dialog.window?.attributes
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)

        // Checked before the RadioGroup listener is attached, so the listener does not fire and
        // singleRightAnswer keeps its initial A, matching what the UI shows.
        dialogView.aOptionTextView.isChecked = true

        /**
         * 选项数量增减
         */
        dialogView.countTextView.text = "$answerNumber"
        // The count starts at the minimum, so the subtract button starts greyed out.
        if (answerNumber <= MIN_SIZE) dialogView.subtractButton.setTextColorRes(R.color.live_class_divider)
        dialogView.subtractButton.setNoDoubleClickCallback {
            if (answerNumber <= MIN_SIZE) return@setNoDoubleClickCallback
            answerNumber -= 1
            // Takes the correct letter's index from A; for example, 'E' - 'A' = 4. If that index
            // is at or past the new count, the option is about to be hidden, so A is checked
            // instead and the now-attached RadioGroup listener sets singleRightAnswer back to A.
            // For example, going from 5 to 4 with E correct gives 4 >= 4.
            if (singleRightAnswer[0] - 'A' >= answerNumber) dialogView.aOptionTextView.isChecked = true
            if (answerNumber <= MIN_SIZE) dialogView.subtractButton.setTextColorRes(R.color.live_class_divider)
            if (answerNumber < MAX_SIZE) dialogView.addButton.setTextColorRes(R.color.blue_3a78e6)
            dialogView.countTextView.text = "$answerNumber"

            // Rows E to H show exactly when the count reaches their position: E from 5, F from 6,
            // G from 7 and H at 8. Rows A to D are never toggled here.
            if (answerNumber == MIN_SIZE) {
                dialogView.eOptionTextView.beGone()
                dialogView.fOptionTextView.beGone()
                dialogView.gOptionTextView.beGone()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == 5) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beGone()
                dialogView.gOptionTextView.beGone()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == 6) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beVisible()
                dialogView.gOptionTextView.beGone()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == 7) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beVisible()
                dialogView.gOptionTextView.beVisible()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == MAX_SIZE) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beVisible()
                dialogView.gOptionTextView.beVisible()
                dialogView.hOptionTextView.beVisible()
            }
        }
        // Mirrors the subtract handler; raising the count cannot hide the current answer, so no
        // reset of singleRightAnswer is needed.
        dialogView.addButton.setNoDoubleClickCallback {
            if (answerNumber >= MAX_SIZE) return@setNoDoubleClickCallback
            answerNumber += 1
            if (answerNumber >= MAX_SIZE) dialogView.addButton.setTextColorRes(R.color.live_class_divider)
            if (answerNumber > MIN_SIZE) dialogView.subtractButton.setTextColorRes(R.color.blue_3a78e6)
            dialogView.countTextView.text = "$answerNumber"

            if (answerNumber == MIN_SIZE) {
                dialogView.eOptionTextView.beGone()
                dialogView.fOptionTextView.beGone()
                dialogView.gOptionTextView.beGone()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == 5) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beGone()
                dialogView.gOptionTextView.beGone()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == 6) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beVisible()
                dialogView.gOptionTextView.beGone()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == 7) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beVisible()
                dialogView.gOptionTextView.beVisible()
                dialogView.hOptionTextView.beGone()
            }
            if (answerNumber == MAX_SIZE) {
                dialogView.eOptionTextView.beVisible()
                dialogView.fOptionTextView.beVisible()
                dialogView.gOptionTextView.beVisible()
                dialogView.hOptionTextView.beVisible()
            }
        }

        // The three duration items act as a single choice: each marks itself selected, clears the
        // other two and stores its seconds.
        dialogView.oneMinutesItem.setNoDoubleClickCallback {
            dialogView.oneMinutesItem.isSelected = true
            dialogView.threeMinutesItem.isSelected = false
            dialogView.fiveMinutesItem.isSelected = false
            durationTime = 60
        }
        dialogView.threeMinutesItem.setNoDoubleClickCallback {
            dialogView.oneMinutesItem.isSelected = false
            dialogView.threeMinutesItem.isSelected = true
            dialogView.fiveMinutesItem.isSelected = false
            durationTime = 180
        }
        dialogView.fiveMinutesItem.setNoDoubleClickCallback {
            dialogView.oneMinutesItem.isSelected = false
            dialogView.threeMinutesItem.isSelected = false
            dialogView.fiveMinutesItem.isSelected = true
            durationTime = 300
        }
        // Clicks the five-minute item programmatically, so it shows as selected and durationTime
        // becomes 300 before the user acts.
        dialogView.fiveMinutesItem.callOnClick()


        dialogView.mRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Ids not listed here leave singleRightAnswer unchanged.
                when (checkedId) {
                    R.id.aOptionTextView -> singleRightAnswer = "A"
                    R.id.bOptionTextView -> singleRightAnswer = "B"
                    R.id.cOptionTextView -> singleRightAnswer = "C"
                    R.id.dOptionTextView -> singleRightAnswer = "D"
                    R.id.eOptionTextView -> singleRightAnswer = "E"
                    R.id.fOptionTextView -> singleRightAnswer = "F"
                    R.id.gOptionTextView -> singleRightAnswer = "G"
                    R.id.hOptionTextView -> singleRightAnswer = "H"
                }
            }

        })

        // The callback gets (count, letter, seconds), for example (5, "E", 300); with no callback
        // set, the button only closes the dialog.
        dialogView.confirmButton.setNoDoubleClickCallback {
            confirmCallback?.invoke(answerNumber, singleRightAnswer, durationTime)
            dismiss()
        }
        dialogView.cancelButton.setNoDoubleClickCallback {
            dismiss()
        }
    }

    // Closes the underlying AlertDialog; BuilderDismissListener, which was set on the builder, is
    // then notified and does nothing.
    fun dismiss() {
        dialog.dismiss()
    }

    // Bounds of the option count; the branches for 5, 6 and 7 and the option rows E to H assume
    // these values.
    companion object {
        const val MAX_SIZE = 8
        const val MIN_SIZE = 4
    }
}
