/*
 * Logs a course material request Failure at debug level, usable wherever a (Failure) -> Unit
 * handler is expected.
 */
package com.dalvator.teacher.modules.coach.course.detail

import com.dalvator.common.data.Failure
import com.dalvator.common.utils.Logger

/**
 * 请求课程资料失败日志打印
 */
internal object RequestCourseMaterialFailureLogger : (Failure) -> Unit {
    override fun invoke(it: Failure) {
        Logger.d(it)
    }
}
