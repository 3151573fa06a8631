/*
 * Sends the log file to the course service from the ViewModel's scope, so the work stops when the
 * ViewModel is cleared.
 */
package com.dalvator.teacher.modules.main

import androidx.lifecycle.viewModelScope
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.dalvator.teacher.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main screen's own requests.
 */
class MainViewModel(private val courseService: CourseService) : BaseViewModel() {

    /**
     * Uploads today's log, zipped, when there is one.
     */
    fun pushLog() {
        viewModelScope.launch {
            // The path is found off the main thread; a missing file sends nothing.
            val logFile = withContext(Dispatchers.IO) { FileUtils.getLogPath() }
            if (!logFile.exists()) {
                return@launch
            }
            // Both outcomes are only logged, and nothing retries.
            httpRequest(request = { courseService.pushCourseLog(logFile) }, success = {
                Logger.d("日志上传成功")
            }, failure = {
                Logger.d("日志上传失败 $it")
            })
        }
    }
}
