package com.dalvator.teacher.modules.coach.course

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.dao.CourseService

class CourseViewModel(private val courseService: CourseService) : BaseViewModel() {

    /**
     * Successes and failures use separate LiveData, so screens observe both.
     */
    var mCourseListSuccess = MutableLiveData<ArrayList<CourseBean>>()
    var mCourseListFailure = MutableLiveData<Failure>()

    /**
     * Period bounds default to null and reach the service unchanged.
     */
    fun getCourseScheduleList(courseScheduleStatus: Int,
                              periodStart: String? = null,
                              periodEnd: String? = null,
                              lectureTeacherID: String) {
        httpRequest(
            this,
            { courseService.getCourseScheduleForLecturer(
                courseScheduleStatus, periodStart, periodEnd, lectureTeacherID) },
            {
                // A null response or list is posted as null, so success observers must accept a
                // null value.
                mCourseListSuccess.value = it?.coursesList
            },
            {
                mCourseListFailure.value = it
            }
        )
    }

}
