/*
 * Shows a filter panel for the contact list and lets the user pick a course status, a preset or
 * custom course time range, or reset all of these. On open it takes a Gson copy of the selector
 * held by UserSelectPanelManager, and every tap changes only that copy. Each change is followed by
 * a style refresh, which recolours the option buttons and fills the date labels from the copy.
 * Tapping complete hands the copy back to the manager and refreshes the contact list, while
 * tapping cancel just hides the panel and drops the copy.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.SelectCourseTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector

class UserFilterFragment : BaseDialogFragment() {

    /**
     * Working copy of the filter. It is null when the manager or its selector is missing or Gson
     * parsing fails, and then every option tap has no effect.
     */
    private var mContactSelecter: ContactSelector? = null
    override fun initialize(view: View) {
        super.initialize(view)
        // Work on a copy so that changes only apply once the user confirms
        mContactSelecter = UserSelectPanelManager.getInstance()?.contactSelecter?.let {
            // Serialising to JSON and parsing back builds a separate ContactSelector, so edits
            // here leave the manager's instance untouched until completeTV is tapped.
            try {
                val instace = Gson()
                val t = instace.toJson(it)
                instace.fromJson(t, ContactSelector::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
        // The two style calls paint the starting state from the copy. changeCourseTimeStyle also
        // nulls the start and end times on the copy when the time type is not the custom one.
        initView()
        changeCourseStatusStyle()
        changeCourseTimeStyle()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        requireView().findViewById<TextView>(R.id.cancelTV).setNoDoubleClickCallback {
            UserSelectPanelManager.getInstance()?.hideFilterFragment()
        }
        // The copy is pushed back and the list refreshed only when a copy exists. The panel is
        // hidden in both cases.
        requireView().findViewById<TextView>(R.id.completeTV).setNoDoubleClickCallback {
            UserSelectPanelManager.getInstance()?.let {
                mContactSelecter?.let { mContactSelect ->
                    it.contactSelecter = mContactSelect
                    it.refreshContactList()
                }
                it.hideFilterFragment()
            }
        }
        // Tapping the option already chosen clears it to null, and tapping the other option
        // replaces it, so at most one course status is set.
        requireView().findViewById<TextView>(R.id.hasAttendTV).setOnClickListener {
            if (mContactSelecter?.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND) mContactSelecter?.courseStatusType =
                null
            else mContactSelecter?.courseStatusType = ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND
            changeCourseStatusStyle()
        }
        requireView().findViewById<TextView>(R.id.neverAttendTV).setOnClickListener {
            if (mContactSelecter?.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND) mContactSelecter?.courseStatusType =
                null
            else mContactSelecter?.courseStatusType = ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND
            changeCourseStatusStyle()
        }
        // Picking a start date switches to the custom range type. The appended time makes the
        // stored value a full timestamp, and changeCourseTimeStyle cuts it back to the first 10
        // characters for the label.
        requireView().findViewById<LinearLayout>(R.id.startTimeLayout).setNoDoubleClickCallback {
            SelectCourseTimeView().showDaySlectDialog(
                requireActivity(),
                "开始时间",
                SelectCourseTimeView.getAllDays(),
                {
                    mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM
                    mContactSelecter?.courseStartTime = it + " 00:00:00"
                    changeCourseTimeStyle()
                })
        }
        requireView().findViewById<LinearLayout>(R.id.endTimeLayout).setNoDoubleClickCallback {
            SelectCourseTimeView().showDaySlectDialog(
                requireActivity(),
                "结束时间",
                SelectCourseTimeView.getAllDays(),
                {
                    mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM
                    // The label set here is written again by changeCourseTimeStyle from the stored
                    // value.
                    requireView().findViewById<TextView>(R.id.endTimeTV).text = it
                    mContactSelecter?.courseEndTime = it + " 00:00:00"
                    changeCourseTimeStyle()
                })
        }
        // These presets toggle like the status options. Choosing any of them makes
        // changeCourseTimeStyle discard a custom start or end date.
        requireView().findViewById<TextView>(R.id.oneDay).setOnClickListener {
            if (mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_DAY) mContactSelecter?.courseTimeType =
                null
            else mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_DAY
            changeCourseTimeStyle()
        }
        requireView().findViewById<TextView>(R.id.oneWeek).setOnClickListener {
            if (mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK) mContactSelecter?.courseTimeType =
                null
            else mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK
            changeCourseTimeStyle()
        }
        requireView().findViewById<TextView>(R.id.oneMonth).setOnClickListener {
            if (mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH) mContactSelecter?.courseTimeType =
                null
            else mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH
            changeCourseTimeStyle()
        }
        // Reset also clears sortType, which this panel has no control for. Like every edit here,
        // it changes only the copy and is lost unless completeTV is tapped.
        requireView().findViewById<TextView>(R.id.resetBtn).setOnClickListener {
            mContactSelecter?.courseEndTime = null
            mContactSelecter?.courseStartTime = null
            mContactSelecter?.courseTimeType = null
            mContactSelecter?.courseStatusType = null
            mContactSelecter?.sortType = null

            changeCourseStatusStyle()
            changeCourseTimeStyle()
        }
    }

    private fun changeCourseStatusStyle() {
        changeStyle(
            requireView().findViewById(R.id.hasAttendTV),
            mContactSelecter?.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND
        )
        changeStyle(
            requireView().findViewById(R.id.neverAttendTV),
            mContactSelecter?.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND
        )
    }

    @SuppressLint("SetTextI18n")
    fun changeCourseTimeStyle() {
        changeStyle(
            requireView().findViewById(R.id.oneDay),
            mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_DAY
        )
        changeStyle(
            requireView().findViewById(R.id.oneWeek),
            mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK
        )
        changeStyle(
            requireView().findViewById(R.id.oneMonth),
            mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH
        )
        // Time type 10 is a custom start/end date range
        if (mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM) {
            // If only one date has been picked, the other time is null, so its label is set to
            // null text.
            requireView().findViewById<TextView>(R.id.startTimeTV).text =
                mContactSelecter?.courseStartTime?.substring(0, 10)
            requireView().findViewById<TextView>(R.id.endTimeTV).text =
                mContactSelecter?.courseEndTime?.substring(0, 10)
        } else {
            // Clearing the dates here means a custom range left over from before is not kept
            // alongside a preset or empty time type.
            mContactSelecter?.courseStartTime = null
            mContactSelecter?.courseEndTime = null
            requireView().findViewById<TextView>(R.id.startTimeTV).text = ""
            requireView().findViewById<TextView>(R.id.endTimeTV).text = ""
        }
    }

    /**
     * Every option button uses this one pair of looks: theme colour on a light blue background
     * when selected, and black on grey otherwise.
     */
    fun changeStyle(textView: TextView, isSelect: Boolean) {
        if (isSelect) {
            textView.setTextColor(requireContext().getColorExt(R.color.color_theme))
            textView.setBackgroundResource(R.drawable.btn_bg_wathet_blue_radius_2)
        } else {
            textView.setTextColor(requireContext().getColorExt(R.color.black))
            textView.setBackgroundResource(R.drawable.btn_bg_gray_radius_2)
        }
    }

    /**
     * Layout that provides every view id looked up above.
     */
    override fun layoutId(): Int = R.layout.fragment_user_filter
}
