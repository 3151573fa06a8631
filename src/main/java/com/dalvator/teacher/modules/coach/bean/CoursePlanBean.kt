/*
 * Holds one course plan entry whose display name prefers the current name over the original name.
 */
package com.dalvator.teacher.modules.coach.bean

data class CoursePlanBean(
    var firstTitle: String,
    var startTime: String,
    var mCourseOriginName: String,
    var mCourseCurrentName: String? = null
) {
    /**
     * A null or empty mCourseCurrentName falls back to mCourseOriginName, so "" never becomes the
     * shown name.
     */
    val timeScheduleName: String
        get() = if (!mCourseCurrentName.isNullOrEmpty()) {
            mCourseCurrentName!!
        } else {
            mCourseOriginName
        }
}
