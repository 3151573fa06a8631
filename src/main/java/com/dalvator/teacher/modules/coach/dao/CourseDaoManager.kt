/*
 * Keeps a process-wide cache of courses for a calendar, grouped by month and then by courseNumber.
 * addToMonthCourseSet replaces one month's group. getCourseListBeanByDateNum takes the month key
 * as dateNum / 100, so it finds a course only if its courseNumber divided by 100 equals the
 * monthNum it was stored under. clearCalendarData drops every month.
 */
package com.dalvator.teacher.modules.coach.dao

import android.util.SparseArray
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseCalendarSetBean
import com.dalvator.teacher.modules.coach.bean.CourseListBean

class CourseDaoManager private constructor() {

    companion object {
        val instance: CourseDaoManager
            get() = SingletonInstance.mInstance
    }

    /**
     * Kotlin creates this holder object on first access, so the shared instance is built lazily on
     * the first read of instance.
     */
    private object SingletonInstance {
        val mInstance = CourseDaoManager()
    }

    private var mMonthCourseSet = CourseCalendarSetBean()

    fun addToMonthCourseSet(monthNum: Int, coursesList: ArrayList<CourseBean>?) {
        var monthMap : SparseArray<CourseListBean>
        val monthIndex = mMonthCourseSet.monthMap.indexOfKey(monthNum)
        if (monthIndex >=0){
            monthMap = mMonthCourseSet.monthMap.get(monthNum)
            // An existing month is emptied rather than merged. A null or empty list still leaves
            // the month present, so isMonthDataExist returns true for it.
            monthMap.clear()
        }else{
            monthMap = SparseArray()
            mMonthCourseSet.monthMap.put(monthNum, monthMap)
        }
        if (!coursesList.isNullOrEmpty()) {
            for (courseBean in coursesList) {
                var courseList = monthMap.get(courseBean.courseNumber)
                if (courseList == null) {
                    courseList = CourseListBean()
                    monthMap.put(courseBean.courseNumber, courseList)
                }
                courseList.append(courseBean)
            }
        }
    }

    fun clearCalendarData() {
        mMonthCourseSet.monthMap.clear()
    }

    fun isMonthDataExist(monthNum: Int): Boolean {
        val monthIndex = mMonthCourseSet.monthMap.indexOfKey(monthNum)
        return monthIndex >= 0
    }

    fun getCourseListBeanByDateNum(dateNum: Int): CourseListBean? {
        // For example, a dateNum of 1507 looks up month key 15 and then the key 1507 within it.
        return mMonthCourseSet?.monthMap?.get(dateNum / 100)?.get(dateNum)
    }
}
