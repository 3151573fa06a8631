package com.dalvator.teacher.modules.coach.bean

import java.util.ArrayList

/**
 * 课次数据封装
 * @param scheduleName 课次名称
 * @param beginTime 开始时间
 * @param endTime 结束时间
 * @param materials 辅助资料
 */
data class CourseScheduleBean(
    val scheduleName: String,
    val beginTime: String,
    val endTime: String,
    val materials: ArrayList<MaterialBean>?
)
