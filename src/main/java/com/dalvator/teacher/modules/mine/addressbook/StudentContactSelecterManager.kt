/*
 * Shows a filter dialog for a student contact list, where the user picks an attendance status and
 * a course-time range (recent day, week or month, or custom start and end days) on a private copy
 * of a ContactSelector. Callers chain newInstance, setContactSelecter and setOnCompleteListener,
 * then call show. Each click handler edits the copy and then calls changeCourseStatusStyle or
 * changeCourseTimeStyle, which repaint the buttons through changeStyle. Only the complete button
 * hands the copy to the listener; cancel closes the dialog without calling it.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.SelectCourseTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector

/**
 *
description 学生通讯录筛选页面

 **/
class StudentContactSelecterManager : BaseFragmentDialog() {
      /**
       * Holds the working copy that every handler edits. It stays null until setContactSelecter
       * succeeds, and while it is null every ?. write does nothing.
       */
      private var mContactSelecter: ContactSelector? = null
    override fun layoutId(): Int {
        return R.layout.fragment_user_filter
    }
    override fun contentHeight(): Int {
        // The dialog is 30dp shorter than the height DisplayUtils reports for the content area.
        return DisplayUtils.getContentHeightOutStatusAndStatus(requireContext()) - DisplayUtils.dp2px(
            requireContext(),30f
        )
    }
    /**
     * Called once, with the edited copy, when complete is tapped.
     */
    private var mCompleteListener :  ((ContactSelector?) -> Unit)? = null
    companion object{
        fun newInstance(): StudentContactSelecterManager{
                return StudentContactSelecterManager()
        }
    }
    fun show(activity: FragmentActivity) {
        super.show(activity.supportFragmentManager, "StudentContactSelecterManager")
    }
    fun setContactSelecter(contactSelecter: ContactSelector): StudentContactSelecterManager {
        // Stays null if the Gson round trip throws, so the dialog then works on no selector and
        // complete passes null.
        var bac: ContactSelector? = null
        try {
            val gson = Gson()
            // Serializing to JSON and parsing it back makes a separate object, so edits made here
            // do not reach the caller's instance before complete is tapped.
            bac = gson.fromJson<ContactSelector>(
                gson.toJson(contactSelecter), ContactSelector::class.java
            )
        } catch (e: JsonSyntaxException) {
            //异常捕捉
        }
        mContactSelecter = bac
        return this
    }
    fun setOnCompleteListener(listener: ((ContactSelector?) -> Unit)) : StudentContactSelecterManager{
        this.mCompleteListener = listener
        return this
    }
    override fun initialize(view: View) {
        super.initialize(view)
        // The views are wired first. The two style calls then paint the incoming selection, and
        // they also clear start and end times if the type is not custom.
        initView()
        changeCourseStatusStyle()
        changeCourseTimeStyle()
    }
    private fun initView(){
        requireView().findViewById<TextView>(R.id.cancelTV).setNoDoubleClickCallback {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.completeTV).setNoDoubleClickCallback {
            // Passes the edited copy, or null if the copy failed.
            mCompleteListener?.invoke(mContactSelecter)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.hasAttendTV).setOnClickListener {
            // Works as a toggle. Tapping the chosen status again sets it back to null, so neither
            // status button is selected.
            if (mContactSelecter?.courseStatusType != ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND){
                mContactSelecter?.courseStatusType = ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND

            }else{
                mContactSelecter?.courseStatusType = null
            }
            changeCourseStatusStyle()
        }
        requireView().findViewById<TextView>(R.id.neverAttendTV).setOnClickListener {
            if (mContactSelecter?.courseStatusType != ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND){
                mContactSelecter?.courseStatusType = ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND

            }else{
                mContactSelecter?.courseStatusType = null
            }
            changeCourseStatusStyle()
        }
        //开始时间
        requireView().findViewById<LinearLayout>(R.id.startTimeLayout).setNoDoubleClickCallback {
            SelectCourseTimeView().showDaySlectDialog(
                requireActivity(), "开始时间", SelectCourseTimeView.getAllDays()) {
                // Picking a start day switches the time type to custom, which deselects the day,
                // week and month buttons on the next repaint.
                mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM

                // Adds a midnight time to the picked day. changeCourseTimeStyle later shows only
                // the first 10 characters of this string.
                mContactSelecter?.courseStartTime = "$it 00:00:00"
                changeCourseTimeStyle()
            }
        }
        //结束时间
        requireView().findViewById<LinearLayout>(R.id.endTimeLayout).setNoDoubleClickCallback {
            SelectCourseTimeView().showDaySlectDialog(
                requireActivity(), "结束时间", SelectCourseTimeView.getAllDays()) {
                mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM

                // changeCourseTimeStyle below writes endTimeTV again from courseEndTime, so this
                // text is replaced right away.
                requireView().findViewById<TextView>(R.id.endTimeTV).text = it
                mContactSelecter?.courseEndTime = "$it 00:00:00"
                changeCourseTimeStyle()
            }
        }
        requireView().findViewById<TextView>(R.id.oneDay).setOnClickListener {
            // Day, week and month are mutually exclusive toggles. Picking one replaces any custom
            // range, and the repaint then erases the stored start and end times.
            if (mContactSelecter?.courseTimeType != ContactSelector.COURSE_TIME_TYPE_RECENT_DAY){
                mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_DAY

            }else{
                mContactSelecter?.courseTimeType = null
            }
            changeCourseTimeStyle()
        }
        requireView().findViewById<TextView>(R.id.oneWeek).setOnClickListener {
            if (mContactSelecter?.courseTimeType != ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK){
                mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK

            }else{
                mContactSelecter?.courseTimeType = null
            }
            changeCourseTimeStyle()
        }
        requireView().findViewById<TextView>(R.id.oneMonth).setOnClickListener {
            if (mContactSelecter?.courseTimeType != ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH){
                mContactSelecter?.courseTimeType = ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH
            }else{
                mContactSelecter?.courseTimeType = null
            }
            changeCourseTimeStyle()
        }
        //重置
        requireView().findViewById<TextView>(R.id.resetBtn).setOnClickListener {
            mContactSelecter?.courseEndTime = null
            mContactSelecter?.courseStartTime = null
            mContactSelecter?.courseTimeType= null
            mContactSelecter?.courseStatusType = null
            // sortType has no control in this dialog, but reset still clears it.
            mContactSelecter?.sortType  = null

            changeCourseStatusStyle()
            changeCourseTimeStyle()
        }
    }

    /**
     * 改变学员状态样式
     */
    private  fun changeCourseStatusStyle(){
        changeStyle(requireView().findViewById(R.id.hasAttendTV),mContactSelecter?.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_HAS_ATTEND )
        changeStyle(requireView().findViewById(R.id.neverAttendTV),mContactSelecter?.courseStatusType == ContactSelector.COURSE_STATUS_TYPE_NEVER_ATTEND )
    }
    /** 判断是否选中课程时间 */
    fun changeCourseTimeStyle() {
        changeStyle(requireView().findViewById(R.id.oneDay), mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_DAY)
        changeStyle(requireView().findViewById(R.id.oneWeek), mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_WEEK)
        changeStyle(requireView().findViewById(R.id.oneMonth), mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_MONTH)
        // Only the custom type keeps explicit times. Any other type, including null, wipes
        // courseStartTime and courseEndTime, so the preset and custom choices never both remain in
        // the selector.
        if (mContactSelecter?.courseTimeType == ContactSelector.COURSE_TIME_TYPE_RECENT_CUSTOM){
            // A missing time gives null text, which shows as empty. For example, after picking
            // only a start day, the end field stays blank.
            requireView().findViewById<TextView>(R.id.startTimeTV).text = mContactSelecter?.courseStartTime?.substring(0 ,10)
            requireView().findViewById<TextView>(R.id.endTimeTV).text = mContactSelecter?.courseEndTime?.substring(0 ,10)

        }else{
            mContactSelecter?.courseStartTime = null

            mContactSelecter?.courseEndTime  = null
            requireView().findViewById<TextView>(R.id.startTimeTV).text = ""
            requireView().findViewById<TextView>(R.id.endTimeTV).text = ""

        }
    }

    fun changeStyle(
        textView: TextView,
        isSelect: Boolean
    ) {
        // Selected buttons get the theme color on a light blue background. Unselected ones get
        // black text on gray.
        if(isSelect){
            textView.setTextColor(requireContext().getColorExt(R.color.color_theme))
            textView.setBackgroundResource(R.drawable.btn_bg_wathet_blue_radius_2)

        }else{
            textView.setTextColor(requireContext().getColorExt(R.color.black))
            textView.setBackgroundResource(R.drawable.btn_bg_gray_radius_2)
        }
    }

}
