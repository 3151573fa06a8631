package com.dalvator.teacher.modules.coach.course.create

/**
 * Confirm passes an empty list of these when no time option is selected.
 */
enum class TimeFilterType {
    ABSENTEEISM,//旷课
    IN_TEN_MINUTES,//10分钟以内
    IN_TWENTY_MINUTES,//10-20分钟
    THAN_TWENTY_MINUTES//大于20分钟
}
