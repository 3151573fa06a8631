/*
 * Holds only a read-only gray-background flag, which defaults to false.
 */
package com.dalvator.teacher.bean

data class QALineBean(
        val mIsGrayBg :Boolean = false
)
