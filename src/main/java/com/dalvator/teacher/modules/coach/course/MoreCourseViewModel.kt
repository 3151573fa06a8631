/*
 * Fetches teacher course data through CourseService and publishes the results as LiveData for the
 * screen to observe. Monthly calendar data is cached in CourseDaoManager, and only the month
 * number is posted, so observers read that month's courses from the manager once notified. Paged
 * lists of past and upcoming courses share one LiveData, while series courses use their own
 * success and failure pair. A course's series is regrouped into a flat list with section titles.
 * Every request runs through httpRequest with this view model as owner.
 */
package com.dalvator.teacher.modules.coach.course

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseListBean
import com.dalvator.teacher.modules.coach.bean.CourseListTitleBean
import com.dalvator.teacher.modules.coach.bean.SeriesCourseCollectionBean
import com.dalvator.teacher.modules.coach.calendar.CalendarUtils
import com.dalvator.teacher.modules.coach.dao.CourseDaoManager
import com.dalvator.teacher.modules.coach.dao.CourseService

class MoreCourseViewModel(private val courseService: CourseService) : BaseViewModel() {

    /**
     * Carries only a month number and fires once that month's courses are in CourseDaoManager,
     * whether they came from the cache or from a fresh request.
     */
    var getCourseListByMonth: MutableLiveData<Int> = MutableLiveData()
    /**
     * Past and upcoming page loads both post here, so an observer cannot tell which request
     * produced a value.
     */
    var requestCourseListSuccess: MutableLiveData<CourseListBean> = MutableLiveData()
    var mGetSeriesCourseSuccess = MutableLiveData<List<SeriesCourseCollectionBean>>()
    var mGetSeriesCourseFailure = MutableLiveData<Failure>()
    var requestSeriesCourseList: MutableLiveData<List<Any>> = MutableLiveData()

    //读取时间对应月份的数据
    fun loadCalendarDataByMonthNum(monthNum: Int) {
        // When the month is already cached, no request is made and observers are notified at once.
        val isMonthDataExist = CourseDaoManager.instance.isMonthDataExist(monthNum)
        if (isMonthDataExist) {
            getCourseListByMonth.value = monthNum
        } else {
            loadCourseListByMonth(monthNum)
        }
    }

    //更新时间对应月份的数据
    fun updateCalendarDataByMonthNum(monthNum: Int) {
        // Always refetches without checking the cache, so the month's stored data is replaced by
        // the new response.
        loadCourseListByMonth(monthNum)
    }

    //请求每个月课表数据
    private fun loadCourseListByMonth(monthNum: Int) {
        httpRequest(
            this,
            {
                val currMonthFirstDayDataStr = CalendarUtils.getCurrMonthFirstDayDataStr(monthNum.toString())
                // Only the first page of 20 courses is requested for the month.
                courseService.getCourseListByMonth(currMonthFirstDayDataStr, 1, 20)
            },
            {
                // Data is stored before the month number is posted, so observers that read
                // CourseDaoManager on notification find it there.
                CourseDaoManager.instance.addToMonthCourseSet(monthNum, it?.coursesList)
                getCourseListByMonth.value = monthNum
            },
            {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /**
     * 加载更多已结束的课程数据
     */
    fun requestPastCourseListByPage(page: Int, lectureTeacherID: String? = null, orgID: String? = null) {
        httpRequest(
            this,
            {
                courseService.getMorePastCourseListByPage(page, lectureTeacherID, orgID)
            },
            {
                requestCourseListSuccess.value = it
            },
            {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /**
     * 加载更多待上课的课程数据
     */
    fun requestScheduleCourseListByPage(page: Int, lectureTeacherID: String? = null) {
        httpRequest(
            this,
            {
                courseService.getMoreScheduleCourseListByPage(page, lectureTeacherID)
            },
            {
                requestCourseListSuccess.value = it
            },
            {
                Logger.d(it)
                handleFailure(it)
            })
    }

    /**
     * 获取系列课课程
     * @param page Int
     */
    fun requestSeriesScheduleCourse(page: Int, orgId: String? = null) {
        httpRequest(
            this,
            {
                courseService.getSeriesSchedule(page, orgId)
            },
            {
                mGetSeriesCourseSuccess.value = it
            },
            {
                Logger.d(it)
                // Unlike the other requests, failure here goes to its own LiveData instead of
                // handleFailure.
                mGetSeriesCourseFailure.value = it
            })
    }

    /**
     * 获取系列课课程
     * @param courseId String 当前课程id
     */
    fun requestSeriesCourseByCourseId(courseId: String) {
        httpRequest(
            this,
            {
                courseService.getSeriesCourseByCourseId(courseId)
            },
            { courseListBean ->
                val list: MutableList<Any> = mutableListOf()
                val readyCourseList: MutableList<CourseBean> = mutableListOf() // 待开课
                val finishCourse: MutableList<CourseBean> = mutableListOf() // 已结束
                // Courses keep their response order within each group, and a null response or
                // course list posts an empty list.
                courseListBean?.coursesList?.forEach {
                    if (it.isFinishCourse())
                        finishCourse.add(it)
                    else
                        readyCourseList.add(it)
                }
                // For example, two unfinished courses and one finished course give [title "待上课程",
                // c1, c2, title "已结束课程", c3], and a group with no courses gets no title.
                if (readyCourseList.isNotEmpty()) {
                    list.add(CourseListTitleBean("待上课程", false))
                    list.addAll(readyCourseList)
                }
                if (finishCourse.isNotEmpty()) {
                    list.add(CourseListTitleBean("已结束课程", true))
                    list.addAll(finishCourse)
                }
                requestSeriesCourseList.value = list
            },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }
}
