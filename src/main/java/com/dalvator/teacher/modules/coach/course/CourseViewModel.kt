/*
 * Loads course lists through CourseService and publishes the results as LiveData for observers.
 * getCourseScheduleList makes one request and posts either its course list or its Failure to
 * separate LiveData. initCourseData chains two requests and merges their results into one list of
 * rows; if either request fails, the failure goes to handleFailure and getDataSuccess is left
 * unchanged.
 */
package com.dalvator.teacher.modules.coach.course

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseListFootBean
import com.dalvator.teacher.modules.coach.bean.CourseListTitleBean
import com.dalvator.teacher.modules.coach.dao.CourseService

class CourseViewModel(private val courseService: CourseService) : BaseViewModel() {

    var mCourseListSuccess = MutableLiveData<ArrayList<CourseBean>>()
    var mCourseListFailure = MutableLiveData<Failure>()

    fun getCourseScheduleList(courseScheduleStatus: Int,
                              periodStart: String? = null,
                              periodEnd: String? = null,
                              lectureTeacherID: String) {
        httpRequest(
            this,
            { courseService.getCourseScheduleForLecturer(
                courseScheduleStatus, periodStart, periodEnd, lectureTeacherID) },
            {
                // Posts null when the response itself is null, because of the safe call on it.
                mCourseListSuccess.value = it?.coursesList
            },
            {
                mCourseListFailure.value = it
            }
        )
    }

    /**
     * The course tab's rows: the first page of coming courses, then the first page of finished
     * ones, each group under its title and closed by a footer that opens the more-courses screen.
     */
    var getDataSuccess = MutableLiveData<ArrayList<Any>>()

    fun initCourseData() {
        // The past-course request starts only inside the first request's success callback, so the
        // two run one after the other and scheduleList is still in scope when the rows are built.
        httpRequest(
            this,
            { courseService.getNewScheduleCourseList() },
            { scheduleList ->
                httpRequest(
                    this,
                    { courseService.getNewPastCourseList() },
                    { pastList ->
                        val list = ArrayList<Any>()
                        // A group is added only when its list is non-null and non-empty, so the !!
                        // below cannot fail. If both lists are empty, an empty list is still
                        // posted.
                        if (!scheduleList?.coursesList.isNullOrEmpty()) {
                            list.add(CourseListTitleBean("待上课程", false))
                            list.addAll(scheduleList!!.coursesList)
                            list.add(CourseListFootBean("更多排课", false))
                        }
                        if (!pastList?.coursesList.isNullOrEmpty()) {
                            list.add(CourseListTitleBean("已结束课程", true))
                            list.addAll(pastList!!.coursesList)
                            list.add(CourseListFootBean("往期课程", true))
                        }
                        getDataSuccess.value = list
                    },
                    { handleFailure(it) }
                )
            },
            { handleFailure(it) }
        )
    }

}
