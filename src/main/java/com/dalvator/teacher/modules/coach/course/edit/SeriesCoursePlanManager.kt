/*
 * Keeps one pending plan-editing session in a static slot. show stores the session and opens the
 * plan screen, which can then fetch it with getInstance. complete or cancel runs the matching
 * listener and clears both listeners and the slot, so a later call invokes nothing. Calling show
 * again replaces any earlier session.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.app.Activity

import com.dalvator.teacher.modules.coach.bean.ScheduleGroupBean
import com.dalvator.teacher.platform.navigation.Navigator

/**
 * 课程计划管理类
 */
class SeriesCoursePlanManager(activity: Activity, schedulePlanBean: ScheduleGroupBean) {

    companion object {
        /**
         * Holds the session between show and complete or cancel. Otherwise it is null.
         */
        private var mInstance: SeriesCoursePlanManager? = null
        fun getInstance(): SeriesCoursePlanManager? {
            return mInstance
        }
    }

    private val activity: Activity = activity
    /**
     * Public and mutable, so the opened screen can read and replace the plan.
     */
    var schedulePlanBean: ScheduleGroupBean = schedulePlanBean

    private var mOnCompleteListener: ((planBean: ScheduleGroupBean) -> Unit)? = null
    private var mOnCancelListener: (() -> Unit)? = null

    fun setOnCompleteListener(onCompleteListener: (planBean: ScheduleGroupBean) -> Unit): SeriesCoursePlanManager {
        this.mOnCompleteListener = onCompleteListener
        return this
    }

    fun setOnCancelListener(onCancelListener: () -> Unit): SeriesCoursePlanManager {
        this.mOnCancelListener = onCancelListener
        return this
    }

    fun show() {
        // Stored before navigation so the new activity finds it through getInstance.
        SeriesCoursePlanManager.mInstance = this
        Navigator.showCreateSeriesCourseOptActivity(activity)
    }

    fun cancel() {
        // Runs the cancel callback first, then drops both callbacks so neither can fire again.
        mOnCancelListener?.invoke()
        mOnCancelListener = null
        mOnCompleteListener = null
        mInstance = null
    }

    fun complete(planBean: ScheduleGroupBean) {
        // The plan passed in goes to the listener as given. schedulePlanBean is not updated here.
        mOnCompleteListener?.invoke(planBean)
        mOnCompleteListener = null
        mOnCancelListener = null
        mInstance = null
    }
}
