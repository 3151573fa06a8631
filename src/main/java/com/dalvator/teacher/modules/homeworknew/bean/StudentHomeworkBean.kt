/*
 * Splits students into submitted and unsubmitted lists. Either list may be null.
 */
package com.dalvator.teacher.modules.homeworknew.bean

import java.util.ArrayList

data class StudentHomeworkBean(
    val submitted: ArrayList<StudentHomeworkUserBean>?,
    val unsubmitted: ArrayList<StudentHomeworkUserBean>?
)
