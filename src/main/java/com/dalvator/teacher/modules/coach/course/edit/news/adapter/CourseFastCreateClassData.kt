/*
 * Data for the quick start class row, holding just the click callback.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

//课程详情 快捷开课
data class CourseFastCreateClassData(val handleFastCreateClass: () -> Unit) {
    /**
     * The hash comes only from the lambda, so two instances that hold the same lambda hash the
     * same.
     */
    override fun hashCode(): Int {
        return handleFastCreateClass.hashCode()
    }
}
