/*
 * Opens the course calendar by supplying BaseActivity with a new CourseCalendarFragment each time
 * it calls fragment().
 */
package com.dalvator.teacher.modules.teachingcenter

import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.core.base.BaseActivity

/**
 * 课程日历
 */
class CourseCalendarActivity : BaseActivity() {

    override fun fragment(): BaseFragment {
        return CourseCalendarFragment.newInstance()
    }

}
