/*
 * Accumulates course data in a flat list of CourseBean items and a SparseArray of CourseListBean
 * entries keyed by int, with a page counter.
 */
package com.dalvator.teacher.modules.coach.bean

import android.util.SparseArray

import java.util.ArrayList

class CourseSetBean {
    var currentPage: Int = 0
    var coursesList: ArrayList<CourseBean> = arrayListOf()
    var courseMap: SparseArray<CourseListBean> = SparseArray()

    fun appendToList(course: CourseBean) {
        coursesList.add(course)
    }

    /**
     * Putting an existing key replaces its earlier value.
     */
    fun putToMap(key: Int, value: CourseListBean) {
        courseMap.put(key, value)
    }
    /**
     * Empties both collections and sets currentPage back to its initial value of 0.
     */
    fun clear() {
        courseMap.clear()
        coursesList.clear()
        currentPage = 0
    }

    override fun toString(): String {
        return "CourseSetBean(currentPage=$currentPage, coursesList=$coursesList, courseMap=$courseMap)"
    }
}
