/*
 * Shows a dialog for picking a course duration in minutes, offering 30, 60 and 120 minute presets
 * plus a custom value chosen in a separate hour and minute picker. Callers build it with
 * newInstance, which seeds mDuration, then attach a listener with setOnCompleteListener and call
 * show. When the view is created, initialize runs initView, which wires the click handlers and
 * then checks the option that matches mDuration. Every option handler overwrites mDuration, and
 * the complete button passes its current value to the listener.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.SelectCourseTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import kotlinx.android.synthetic.main.panel_course_duration_select.*

class CourseDurationSelectFragmentManager : BaseFragmentDialog() {

    // Cleared right after it fires, so one dialog calls it at most once, and only from the
    // complete button; cancel never calls it.
    private var mCompleteListener: ((Int) -> Unit)? = null

    /**
     * 课程时长，单位分钟
     */
    private var mDuration: Int = 0

    override fun layoutId(): Int { return R.layout.panel_course_duration_select }

    // The fixed 430dp height is converted to pixels and needs an attached context, because
    // requireContext throws otherwise.
    override fun contentHeight(): Int { return DisplayUtils.dp2px(requireContext(), 430f) }

    override fun initialize(view: View) {
        super.initialize(view)
        initView(view)
        initData()
    }

    private fun initView(view: View) {
        cancelTV.setNoDoubleClickCallback { dismiss() }
        completeTV.setNoDoubleClickCallback {
            mCompleteListener?.invoke(mDuration)
            mCompleteListener = null
            dismiss()
        }
        // Each preset handler unchecks the other three options so only one shows as checked, and
        // it blanks the custom label and makes it unclickable, so that label only shows a value
        // while a custom duration is active.
        duration30min.setNoDoubleClickCallback {
            duration1hour.isChecked = false
            duration2hour.isChecked = false
            durationCustom.isChecked = false
            mDuration = 30
            durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
            durationCustomTV.text = ""
            durationCustomTV.isClickable = false
        }
        duration1hour.setNoDoubleClickCallback {
            duration30min.isChecked = false
            duration2hour.isChecked = false
            durationCustom.isChecked = false
            mDuration = 60
            durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
            durationCustomTV.text = ""
            durationCustomTV.isClickable = false
        }
        duration2hour.setNoDoubleClickCallback {
            duration30min.isChecked = false
            duration1hour.isChecked = false
            durationCustom.isChecked = false
            mDuration = 120
            durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
            durationCustomTV.text = ""
            durationCustomTV.isClickable = false
        }
        // The custom label and the custom option both open the same picker.
        durationCustomTV.setNoDoubleClickCallback {
            this.durationCustomHandler()
        }
        durationCustom.setNoDoubleClickCallback {
            this.durationCustomHandler()
        }
        // 设置初始状态
        when (mDuration) {
            // A value of 30, 60 or 120 selects its preset, and any other value, including 0, falls
            // to the custom branch; for example, newInstance(45) checks the custom option and
            // shows the label "45分钟".
            30 -> {
                duration30min.isChecked = true
                duration1hour.isChecked = false
                duration2hour.isChecked = false
                durationCustom.isChecked = false
                durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
                durationCustomTV.text = ""
                durationCustomTV.isClickable = false
            }
            60 -> {
                duration30min.isChecked = false
                duration1hour.isChecked = true
                duration2hour.isChecked = false
                durationCustom.isChecked = false
                durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
                durationCustomTV.text = ""
                durationCustomTV.isClickable = false
            }
            120 -> {
                duration30min.isChecked = false
                duration1hour.isChecked = false
                duration2hour.isChecked = true
                durationCustom.isChecked = false
                durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
                durationCustomTV.text = ""
                durationCustomTV.isClickable = false
            }
            else -> {
                duration30min.isChecked = false
                duration1hour.isChecked = false
                duration2hour.isChecked = false
                durationCustom.isChecked = true
                durationCustomTV.text = "${mDuration}分钟"
                durationCustomTV.setBackgroundResource(R.drawable.bg_border_bule_circle)
                durationCustomTV.isClickable = true
            }
        }
    }

    // Confirming the picker unchecks the three presets and stores the picked total. Cancelling
    // only unchecks the custom option and leaves mDuration and any preset checks as they were.
    fun durationCustomHandler() {
        // The picker always opens at position (0, 0), whatever the current mDuration is.
        val selectPosition = Pair<Int, Int>(0, 0)
        // If the fragment has no activity, nothing is shown.
        activity?.let {
            SelectCourseTimeView().showSelectCourseDurationDialog(
                it,
                SelectCourseTimeView.timeDurations,
                SelectCourseTimeView.minutesDuration,
                selectPosition,
                { hour: String, minute: String ->
                    duration30min.isChecked = false
                    duration1hour.isChecked = false
                    duration2hour.isChecked = false
                    // The hour and minute strings must parse as integers, or toInt throws; for
                    // example, "1" and "30" give 1 × 60 + 30 = 90 minutes.
                    mDuration = (hour.toInt() * 60) + minute.toInt()
                    durationCustomTV.text = "$mDuration 分钟"
                    durationCustomTV.setBackgroundResource(R.drawable.bg_border_bule_circle)
                    durationCustomTV.isClickable = true
                },
                {
                    // 取消选择
                    durationCustom.isChecked = false
                }
            )
        }
    }

    fun show(activity: FragmentActivity) {
        // The dialog is added to the activity's supportFragmentManager under the fixed tag "CDSF".
        super.show(activity.supportFragmentManager, "CDSF")
    }

    // Returns this, so it can be chained between newInstance and show.
    fun setOnCompleteListener(listener: (Int) -> Unit): CourseDurationSelectFragmentManager {
        this.mCompleteListener = listener
        return this
    }

    private fun initData() {

    }

    companion object {

        /**
         * Must be called before show, because initView reads mDuration when the view is built; the
         * default of 60 starts the dialog with the one-hour option checked.
         */
        fun newInstance(defaultDuration: Int = 60): CourseDurationSelectFragmentManager {
            val fragment = CourseDurationSelectFragmentManager()
            fragment.mDuration = defaultDuration
            return fragment
        }

    }


}
