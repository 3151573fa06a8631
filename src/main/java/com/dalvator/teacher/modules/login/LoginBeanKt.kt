@file:JvmName("LoginBeanKt")

package com.dalvator.teacher.modules.login

// 家长
const val ROLE_PARENT = 2
// 学生
const val ROLE_STUDENT = 1
