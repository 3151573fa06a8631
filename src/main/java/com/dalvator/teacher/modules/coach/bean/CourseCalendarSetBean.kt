/*
 * Keeps monthMap, a two-level SparseArray whose inner arrays map int keys to CourseListBean.
 */
package com.dalvator.teacher.modules.coach.bean

import android.util.SparseArray

class CourseCalendarSetBean {
    var monthMap: SparseArray<SparseArray<CourseListBean>> = SparseArray()
}
