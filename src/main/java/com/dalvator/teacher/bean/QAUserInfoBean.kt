/*
 * Holds a user's name, avatar and optional content; only the gray-background flag can change
 * later.
 */
package com.dalvator.teacher.bean

data class QAUserInfoBean(
        val userName :String
        ,val userImgUrl :String
        ,val qaContent :String?
        ,val createTime :String
        ,val isQuestion :Boolean = false // 辅助标识是否为 问题部分
        ,var mIsGrayBg :Boolean = false
)
