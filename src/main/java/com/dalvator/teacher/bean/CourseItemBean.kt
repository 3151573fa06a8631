/*
 * Holds one course record as mostly raw strings and derives a finished flag, a live-class flag and
 * short month/day labels from them. The two page flags are set after construction and read back
 * through their read-only getters.
 */
package com.dalvator.teacher.bean

data class CourseItemBean(
    val campus_id: String,
    val campus_name: String,
    val course_category_type: String,
    val course_done_progress: String?,
    val course_id: String,
    val course_name: String,
    val for_grade: String,
    val for_subject: String,
    val lecturer: Lecturer?,
    val assistant: Lecturer?,
    val number_of_course_schedules: String?,
    val schedule: ScheduleBean?,
    val taught_by_user_id: String,
    val teaching_method: String?,
    val grade_name: String?,
    val subject_name: String?,
    val course_start_time: String?,
    val course_end_time: String?
) {
    /**
     * Declared in the body, not the constructor, so equals, hashCode and copy ignore it and a copy
     * starts with false.
     */
    var mIsFromFinishCoursePage = false
    var mIsFromSearchCoursePage = false
    /**
     * Compares the strings as they are, so "12" and "12" count as finished but "12" and "012" do
     * not; a null or empty value on either side gives false.
     */
    val isFinishCourse:Boolean
        get() = !course_done_progress.isNullOrEmpty() && !number_of_course_schedules.isNullOrEmpty()&&course_done_progress==number_of_course_schedules
    val isLiveClass:Boolean
        get()=teaching_method=="1"
    val isFromFinishCoursePage:Boolean
        get() = mIsFromFinishCoursePage
    val isFromSearchCoursePage:Boolean
        get() = mIsFromSearchCoursePage
    val courseStartDate:String
        get() {
            // Anything of ten characters or fewer gives an empty label, which also keeps
            // substring(8,10) within range.
            if (course_start_time.isNullOrEmpty()||course_start_time.length<=10){
                return ""
            }
            // Assumes a yyyy-MM-dd prefix: indexes 5–6 give the month and 8–9 give the day, so the
            // label reads MM/dd.
            val day=course_start_time.substring(8,10)
            val month=course_start_time.substring(5,7)
            return "$month/$day"
        }
    val courseEndData:String
        get() {
            // Same rule and slicing as the start date, applied to the end time.
            if (course_end_time.isNullOrEmpty()||course_end_time.length<=10){
                return ""
            }
            val day=course_end_time.substring(8,10)
            val month=course_end_time.substring(5,7)
            return "$month/$day"
        }
}
