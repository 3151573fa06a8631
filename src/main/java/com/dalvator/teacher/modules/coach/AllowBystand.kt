package com.dalvator.teacher.modules.coach

/**
 * 是否允许旁听
 */
object AllowBystand {
    /**
     * The values are strings, so compare against these constants, not integers.
     */
    const val YES = "1"//可旁听
    const val NO = "0"//不可旁听
}
