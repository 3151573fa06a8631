/*
 * Passes a CommonCourseCreateBean result from the add-student page back to the caller through one
 * static instance. The caller constructs it, chains the listener setters, then calls show, which
 * publishes the instance through getInstance and opens the page. Whoever holds the instance ends
 * the flow with complete or cancel. Each of these fires only its own listener, then clears both
 * listeners and the static instance.
 */
package com.dalvator.teacher.modules.management.course

import android.app.Activity
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import com.dalvator.teacher.platform.navigation.Navigator

class CourseCreateStudentManager(private val activity: Activity, var isPublicCourse: Boolean, var mCommonCourseCreateBean: CommonCourseCreateBean) {

    private var mOnCompleteListener: ((planBean: CommonCourseCreateBean) -> Unit)? = null
    private var mOnCancelListener: (() -> Unit)? = null

    companion object {
        /**
         * Only one manager is reachable at a time: it is null before show and after complete or
         * cancel, and a second show replaces the first.
         */
        private var mInstance: CourseCreateStudentManager? = null
        fun getInstance(): CourseCreateStudentManager? {
            return mInstance
        }
    }

    fun setOnCompleteListener(onCompleteListener: (planBean: CommonCourseCreateBean) -> Unit): CourseCreateStudentManager {
        this.mOnCompleteListener = onCompleteListener
        return this
    }

    fun setOnCancelListener(onCancelListener: () -> Unit): CourseCreateStudentManager {
        this.mOnCancelListener = onCancelListener
        return this
    }

    fun show() {
        mInstance = this
        Navigator.showAddCourseStudentPage(activity)
    }

    fun cancel() {
        mOnCancelListener?.invoke()
        mOnCompleteListener = null
        mOnCancelListener = null
        mInstance = null
    }

    /**
     * A second call after completion does nothing, because the listener has already been cleared.
     */
    fun complete(planBean: CommonCourseCreateBean) {
        mOnCompleteListener?.invoke(planBean)
        mOnCompleteListener = null
        mOnCancelListener = null
        mInstance = null
    }
}
