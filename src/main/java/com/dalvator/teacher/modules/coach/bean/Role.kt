package com.dalvator.teacher.modules.coach.bean

/**
 * roleValue runs 0 to 4 in declaration order, matching ordinal.
 */
enum class Role(val roleValue: Int) {
    STUDENT(0),//学员
    BYSTANDER(1),//旁观者
    SUPERVISE(2),//督导
    BYSTANDER_PARENTS(3), //家长
    NEWLY(4) // 最近
}
