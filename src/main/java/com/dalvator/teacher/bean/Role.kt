/*
 * Maps each user role to its integer roleValue, 0 through 4.
 */
package com.dalvator.teacher.bean

/**
 * 用户角色
 */
enum class Role(val roleValue:Int) {
    STUDENT(0),BYSTANDER(1),SUPERVISE(2),BYSTANDER_PARENTS(3),NEWLY(4)
}
