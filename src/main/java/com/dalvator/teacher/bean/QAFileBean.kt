/*
 * Carries a Q&A item's type code with optional file or text; only mIsGrayBg can change later.
 */
package com.dalvator.teacher.bean

data class QAFileBean(
        val type :Int
        ,val file: FileBaseBean? = null
        ,val text :String? = null
        ,var mIsGrayBg :Boolean = false
){
    // 图片
    val isImgFile get() = type == 1
    // 视频
    val isVideoFile get() = type == 2
}
