/*
 * Builds the okdownload task that fetches the app APK under one fixed name; a file finished
 * earlier is fetched again, not reused.
 */
package com.dalvator.teacher.common.download

import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class ApkDownloadHelper {
    companion object{
        fun createTask(url: String): DownloadTask = DownloadTask.Builder(url, FileUtils.getApkLocalPath())
            .setFilename("teacherSuperCoach.apk")
            .setMinIntervalMillisCallbackProcess(30)
            .setPassIfAlreadyCompleted(false)
            .build()
    }

}
