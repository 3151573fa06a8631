/*
 * Shows an in-activity overlay for adding, editing or deleting one ExperienceContent entry, which
 * has a start date, an end date and text. The constructor inflates the layout into the activity's
 * content root, wires the buttons and sets the title. setData then supplies the picker ranges and
 * either an existing entry (edit mode, with delete shown) or null (add mode, with the fields
 * cleared). Picked dates are held in newStartTime and newEndTime, checked when the user completes,
 * and passed to onConfirmClick with an operation code. dismiss detaches the view and fires
 * cancelCallback, and confirm and delete both call it.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.ThreeLinkageSlidingChoiceView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.bean.ExperienceContent
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas

class EditTimeInfoPanel(val activity: Activity, title: String) {

    companion object {
        /**
         * Operation codes passed as the first argument of onConfirmClick: add when no entry was
         * set, edit when one was, and delete from the delete button.
         */
        const val OPERATION_TYPE_ADD = 1
        const val OPERATION_TYPE_EDIT = 2
        const val OPERATION_TYPE_DELETE = 3
        fun getInstance(activity: Activity, title: String): EditTimeInfoPanel {
            return EditTimeInfoPanel(activity, title)
        }
    }

    /**
     * The activity's root content container; the panel is attached here as a child view rather
     * than shown as a dialog.
     */
    private val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
    private var mContentView: View
    private var eContent: ExperienceContent? = null

    /**
     * Selected times in the string form returned by SelfInfoDatas.stringTimeToLong; an empty value
     * means not yet chosen, and the complete button rejects that.
     */
    private var newStartTime: String = ""
    private var newEndTime: String = ""

    var onConfirmClick: ((operation: Int, data: ExperienceContent) -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null

    /**
     * Year, month and day lists with default indexes for the pickers; until setData provides them,
     * tapping a time row does nothing.
     */
    private var startTimeData: SelfInfoDatas.TimeDatas? = null
    private var endTimeData: SelfInfoDatas.TimeDatas? = null

    init {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.view_add_time_select, contentView, false)
        // The view is added only if no titleContainer already exists under the root, so a panel
        // created while another is attached is never added and reports isShowing as false.
        if (contentView.findViewById<View>(R.id.titleContainer) == null) {
            contentView.addView(mContentView)
        }
        // Setting a click listener makes the root view clickable, so taps that reach it are
        // consumed.
        contentView.setOnClickListener {}
        mContentView.findViewById<TextView>(R.id.cancelButton).setNoDoubleClickCallback {
            dismiss()
        }

        mContentView.findViewById<LinearLayout>(R.id.startTimeContainer).setNoDoubleClickCallback {
            startTimeData?.let { timeData ->
                val selectionView = ThreeLinkageSlidingChoiceView()
                // The picked labels carry year, month and day suffix characters, which are
                // stripped before conversion; the displayed text keeps them.
                selectionView.show(
                    activity = activity,
                    title = "选择时间",
                    firstItemList = timeData.years,
                    nextItemList = timeData.months,
                    thirdItemList = timeData.days,
                    defaultIndex = Triple(timeData.defaultY, timeData.defaultM, timeData.defaultD),
                    positiveClick = { _, _, _, t1, t2, t3 ->
                        newStartTime = SelfInfoDatas.stringTimeToLong(
                            t1.replace("年", ""),
                            t2.replace("月", ""),
                            t3.replace("日", "")
                        )
                        mContentView.findViewById<TextView>(R.id.startTimeTextView).text = "$t1$t2$t3"
                    },
                    negativeClick = {}
                )
            }
        }
        // Same flow as the start picker, but it writes newEndTime and the end label.
        mContentView.findViewById<LinearLayout>(R.id.endTimeContainer).setNoDoubleClickCallback {
            endTimeData?.let { timeData ->
                val selectionView = ThreeLinkageSlidingChoiceView()
                selectionView.show(
                    activity = activity,
                    title = "选择时间",
                    firstItemList = timeData.years,
                    nextItemList = timeData.months,
                    thirdItemList = timeData.days,
                    defaultIndex = Triple(timeData.defaultY, timeData.defaultM, timeData.defaultD),
                    positiveClick = { _, _, _, t1, t2, t3 ->
                        newEndTime = SelfInfoDatas.stringTimeToLong(
                            t1.replace("年", ""),
                            t2.replace("月", ""),
                            t3.replace("日", "")
                        )
                        mContentView.findViewById<TextView>(R.id.endTimeTextView).text = "$t1$t2$t3"
                    },
                    negativeClick = {}
                )
            }
        }
        mContentView.findViewById<TextView>(R.id.completeButton).setNoDoubleClickCallback {
            // Checks run in this order: both times set, start not after end, text not empty; each
            // failure shows a toast and keeps the panel open.
            if (newStartTime.isNullOrEmpty() || newEndTime.isNullOrEmpty()) {
                activity.toast("请选择开始时间和结束时间")
                return@setNoDoubleClickCallback
            }
            // Times are compared numerically through toFloat, so equal start and end times pass.
            if (newStartTime.toFloat() > newEndTime.toFloat()) {
                activity.toast("开始时间不能大于结束时间")
                return@setNoDoubleClickCallback
            }
            val textView = mContentView.findViewById<EditText>(R.id.inputEditText)
            if (textView.text.toString().isEmpty()) {
                activity.toast("信息未完整")
                return@setNoDoubleClickCallback
            }
            // A null eContent means add mode and builds a new entry; otherwise the existing object
            // is mutated in place and passed back as an edit.
            val content = eContent
            if (content == null) {
                val editContent = ExperienceContent(textView.text.toString(), newStartTime, newEndTime)
                onConfirmClick?.invoke(OPERATION_TYPE_ADD, editContent)
            } else {
                content.start_time = newStartTime
                content.end_time = newEndTime
                content.text = textView.text.toString()
                onConfirmClick?.invoke(OPERATION_TYPE_EDIT, content)
            }
            dismiss()
        }
        // dismiss runs first, so cancelCallback fires before the delete callback; nothing is
        // reported when no entry was set.
        mContentView.findViewById<Button>(R.id.deleteButton).setNoDoubleClickCallback {
            dismiss()
            eContent?.let {
                onConfirmClick?.invoke(OPERATION_TYPE_DELETE, it)
            }
        }
        mContentView.findViewById<TextView>(R.id.titleTextView).text = title
    }

    /**
     * Must be called before the time rows respond; it returns this for chaining. Add mode clears
     * any earlier input, so a reused panel starts empty.
     */
    fun setData(startTime: SelfInfoDatas.TimeDatas, endTime: SelfInfoDatas.TimeDatas, eContent: ExperienceContent?): EditTimeInfoPanel {
        this.startTimeData = startTime
        this.endTimeData = endTime
        this.eContent = eContent
        if (eContent == null) {
            mContentView.findViewById<TextView>(R.id.startTimeTextView).text = ""
            mContentView.findViewById<TextView>(R.id.endTimeTextView).text = ""
            newStartTime = ""
            newEndTime = ""
            mContentView.findViewById<EditText>(R.id.inputEditText).setText("")
            mContentView.findViewById<Button>(R.id.deleteButton).beGone()
        } else {
            mContentView.findViewById<TextView>(R.id.startTimeTextView).text = SelfInfoDatas
                .longTimeToString(eContent.start_time)
            mContentView.findViewById<TextView>(R.id.endTimeTextView).text = SelfInfoDatas
                .longTimeToString(eContent.end_time)
            // The existing times are kept, so completing without re-picking saves them unchanged.
            newStartTime = eContent.start_time
            newEndTime = eContent.end_time
            mContentView.findViewById<EditText>(R.id.inputEditText).setText(eContent.text)
            mContentView.findViewById<Button>(R.id.deleteButton).beVisible()
        }
        return this
    }

    fun setCallback(callback: (operation: Int, data: ExperienceContent) -> Unit, cancelCallback: () -> Unit): EditTimeInfoPanel {
        this.onConfirmClick = callback
        this.cancelCallback = cancelCallback
        return this
    }

    /**
     * Only changes visibility and z-order; the view is attached solely in the constructor, so
     * calling show after dismiss does not reattach it.
     */
    fun show() {
        mContentView.visibility = View.VISIBLE
        mContentView.bringToFront()
    }

    fun dismiss() {
        // The guard makes repeated calls harmless: after the first removal the parent is null, so
        // cancelCallback fires only once.
        if (isShowing()) {
            contentView.removeView(mContentView)
            cancelCallback?.invoke()
        }
    }

    fun isShowing(): Boolean {
        // Showing requires both that the panel view has a parent and that a titleContainer is
        // found under the root.
        return mContentView.parent != null &&
                contentView.findViewById<View>(R.id.titleContainer) != null
    }
}
