package com.dalvator.teacher.modules.coach.course.create

/**
 * Student categories for the filter list; StudentFilterBean holds one or null.
 */
enum class FilterType {
    // 全部学生
    ALL,
    // 所有正式学生
    NORMAL,
    // 旁听生
    BYSTAND,
    // 正式未付款
    NORMAL_UNPAY,
    // 正式未付款->免费
    NORMAL_FREE,
    // 正式已付款
    NORMAL_PAYED
}
