/*
 * Builds a dialog where a teacher sets how many choice options a question has (2 to 8, labelled A
 * to H), marks which ones are correct, picks a time limit of 60, 180 or 300 seconds, and toggles
 * whether answer counts are prompted. All the wiring happens in the constructor: click handlers on
 * the option buttons, the +/- count buttons and the summary chips all edit the shared
 * correctAnswerOptions list. After each change, updateCorrectAnswer redraws the chips from that
 * list, and updateOptionViewState syncs button selection back from it. On confirm, the current
 * state goes to confirmCallback and the dialog closes.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.multiple

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.live_class_dialog_choice_question.view.*

@Suppress("SameParameterValue")
class SCChoiceQuestionDialog constructor(
    val activity: Activity,
    cancelable: Boolean = false,
    val confirmCallback: ((optionsNumber: Int, correctAnswer: List<String>, duration: Int, isPromptAnswerNumber: Boolean) -> Unit)? = null
) {

    // Number of options currently shown, kept between MINE_OPTIONS_NUM and MAX_OPTIONS_NUM by the
    // +/- handlers.
    private var optionsNumber = 4
    // Letter tags of the options marked correct, in the order they were picked; this same list is
    // what confirm passes on.
    private var correctAnswerOptions = arrayListOf<String>()
    // Time limit in seconds; set by the minute items below.
    private var durationTime = 180
    private val dialog: AlertDialog
    // The eight option buttons in A to H order, so index i matches the i-th letter; lateinit
    // because it is filled in init.
    private lateinit var options: List<Button>
    private var isPromptAnswerNumber = false

    init {
        val inflater = activity.layoutInflater
        // Inflated without a parent; setupDialogStuff attaches it to the dialog.
        val view = inflater.inflate(R.layout.live_class_dialog_choice_question, null)
        val builder = AlertDialog.Builder(activity).setCancelable(cancelable)
            .setOnDismissListener {}
            .create()

        activity.setupDialogStuff(view, builder, cancelable = cancelable)
        // Despite its name, builder already holds the AlertDialog returned by create().
        dialog = builder
        // apply edits the attributes object, and also assigns it back so the window picks up the
        // 370dp width.
        dialog.window?.attributes?.apply {
            width = DisplayUtils.dp2px(activity, 370f)
        }?.also { dialog.window?.attributes = it }
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)

        view.countTextView.text = "$optionsNumber"
        // Each tag is the letter stored in correctAnswerOptions and shown on the chips.
        view.aOptionTextView.tag = "A"
        view.bOptionTextView.tag = "B"
        view.cOptionTextView.tag = "C"
        view.dOptionTextView.tag = "D"
        view.eOptionTextView.tag = "E"
        view.fOptionTextView.tag = "F"
        view.gOptionTextView.tag = "G"
        view.hOptionTextView.tag = "H"

        options = mutableListOf(
            view.aOptionTextView,
            view.bOptionTextView,
            view.cOptionTextView,
            view.dOptionTextView,
            view.eOptionTextView,
            view.fOptionTextView,
            view.gOptionTextView,
            view.hOptionTextView
        )
        correctAnswerOptions.clear()

        // The minus button is greyed when the count is at the minimum; with the starting value of
        // 4 this does not apply.
        if (optionsNumber <= MINE_OPTIONS_NUM) view.subtractButton.setTextColorRes(R.color.live_class_divider)
        view.subtractButton.setNoDoubleClickCallback {
            if (optionsNumber <= MINE_OPTIONS_NUM) return@setNoDoubleClickCallback
            optionsNumber--
            if (optionsNumber <= MINE_OPTIONS_NUM) view.subtractButton.setTextColorRes(R.color.live_class_divider)
            if (optionsNumber < MAX_OPTIONS_NUM) view.addButton.setTextColorRes(R.color.blue_3a78e6)
            view.countTextView.text = "$optionsNumber"

            // Hide options beyond the current count and drop them from the chosen answers
            for (index in 0 until MAX_OPTIONS_NUM) {
                // Hides every option whose index is at or past the new count. For example, going
                // from 4 to 3 hides index 3 (D), and if D was selected it is dropped from the
                // answers and the chips are redrawn.
                if (index > optionsNumber - 1) {
                    options[index].beGone()
                    if (options[index].isSelected) {
                        val tag = options[index].tag as String
                        if (correctAnswerOptions.contains(tag)) {
                            correctAnswerOptions.remove(tag)
                        }
                        options[index].isSelected = false
                        val container = view.correctContainer
                        updateCorrectAnswer(container)
                    }
                } else {
                    options[index].beVisible()
                }
            }
        }

        view.addButton.setNoDoubleClickCallback {
            // The literal 8 equals MAX_OPTIONS_NUM. The loop below re-shows options up to the new
            // count, and its removal branch repeats the one in subtract.
            if (optionsNumber >= 8) return@setNoDoubleClickCallback
            optionsNumber++
            if (optionsNumber >= MAX_OPTIONS_NUM) view.addButton.setTextColorRes(R.color.live_class_divider)
            if (optionsNumber > MINE_OPTIONS_NUM) view.subtractButton.setTextColorRes(R.color.blue_3a78e6)
            view.countTextView.text = "$optionsNumber"

            for (index in 0 until MAX_OPTIONS_NUM) {
                if (index > optionsNumber - 1) {
                    options[index].beGone()
                    if (options[index].isSelected) {
                        val tag = options[index].tag as String
                        if (correctAnswerOptions.contains(tag)) {
                            correctAnswerOptions.remove(tag)
                        }
                        options[index].isSelected = false
                        val container = view.correctContainer
                        updateCorrectAnswer(container)
                    }
                } else {
                    options[index].beVisible()
                }
            }
        }

        // Each option toggles its own selection. Its letter is added or removed without
        // duplicates, so the chip row grows in click order, not alphabetical order.
        for (option in options) {
            option.setNoDoubleClickCallback {
                if (it.isSelected) {
                    val tag = it.tag as String
                    if (correctAnswerOptions.contains(tag)) {
                        correctAnswerOptions.remove(tag)
                    }
                    it.isSelected = false
                } else {
                    val tag = it.tag as String
                    if (!correctAnswerOptions.contains(tag)) {
                        correctAnswerOptions.add(tag)
                    }
                    it.isSelected = true
                }
                val container = view.correctContainer
                updateCorrectAnswer(container)
            }
        }

        // The three minute items act as a radio group: each click selects one item, clears the
        // other two and sets the matching number of seconds.
        view.oneMinutesItem.setNoDoubleClickCallback {
            view.oneMinutesItem.isSelected = true
            view.threeMinutesItem.isSelected = false
            view.fiveMinutesItem.isSelected = false
            durationTime = 60
        }
        view.threeMinutesItem.setNoDoubleClickCallback {
            view.oneMinutesItem.isSelected = false
            view.threeMinutesItem.isSelected = true
            view.fiveMinutesItem.isSelected = false
            durationTime = 180
        }
        view.fiveMinutesItem.setNoDoubleClickCallback {
            view.oneMinutesItem.isSelected = false
            view.threeMinutesItem.isSelected = false
            view.fiveMinutesItem.isSelected = true
            durationTime = 300
        }
        // Fires the five-minute item's click listener, so it starts selected and durationTime
        // becomes 300 instead of the 180 it was given at declaration.
        view.fiveMinutesItem.callOnClick()

        // Prompting is on by default, and the switch listener keeps the flag in step with the
        // switch.
        isPromptAnswerNumber = true
        view.promptAnswerNumberSwitchButton.isChecked = true
        view.promptAnswerNumberSwitchButton.setOnCheckedChangeListener { row, checked ->
            isPromptAnswerNumber = checked
        }

        view.confirmButton.isSelected = true
        view.confirmButton.setNoDoubleClickCallback {
            // Confirm is blocked with a toast until at least one correct answer is chosen.
            if (correctAnswerOptions.isEmpty()) {
                activity.toast("请选择答案")
                return@setNoDoubleClickCallback
            }
            // Hands over the live list, not a sorted copy, so the letters arrive in the order they
            // were picked.
            confirmCallback?.invoke(
                optionsNumber,
                correctAnswerOptions,
                durationTime,
                isPromptAnswerNumber
            )
            dismiss()
        }

        view.cancelButton.isSelected = false
        view.cancelButton.setNoDoubleClickCallback {
            dismiss()
        }
    }

    companion object {
        const val MAX_OPTIONS_NUM = 8
        const val MINE_OPTIONS_NUM = 2
    }


    // Sets each option button's selected state from whether its tag is in correctAnswerOptions;
    // used after a chip removes an answer.
    private fun updateOptionViewState() {
        for (option in options) {
            val tag = option.tag as String
            if (correctAnswerOptions.contains(tag)) {
                option.isSelected = true
            } else {
                option.isSelected = false
            }
        }
    }

    // Throws away all chips and rebuilds one per chosen letter, so the row always matches the list
    // order exactly.
    private fun updateCorrectAnswer(viewGroup: LinearLayout) {
        viewGroup.removeAllViews()
        for (item in correctAnswerOptions) {
            val childView = createOptionView(item, viewGroup)
            viewGroup.addView(childView)
        }
    }

    // Makes one 30dp square chip for a letter. Its close icon removes that letter, redraws the
    // chips from the list, and then deselects the matching option button.
    private fun createOptionView(msg: String, viewGroup: LinearLayout): View {
        val optionView = activity.layoutInflater.inflate(R.layout.view_choice_question_item, null)
        val optionTextView: TextView = optionView.findViewById(R.id.optionTextView)
        val clearView: ImageView = optionView.findViewById(R.id.closeView)
        clearView.tag = msg
        clearView.setNoDoubleClickCallback {
            correctAnswerOptions.remove(msg)
            updateCorrectAnswer(viewGroup)
            updateOptionViewState()
        }

        val size = DisplayUtils.dp2px(activity, 30f)
        val params = LinearLayout.LayoutParams(size, size)
        optionView.layoutParams = params
        // The margin is set after the params are assigned, but it still takes effect because
        // optionView holds this same params object.
        params.marginEnd = DisplayUtils.dp2px(activity, 6f)
        optionTextView.text = msg
        optionTextView.isSelected = true
        return optionView
    }

    // Called by both confirm and cancel; the confirm path calls it only after confirmCallback has
    // run.
    fun dismiss() {
        dialog.dismiss()
    }
}
