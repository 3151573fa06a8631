/*
 * Builds a download task for a course video with the given file name, from the given File. The
 * task is tagged so that its course and URL can be read back from it.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.liulishuo.okdownload.DownloadTask

import java.io.File

class SCCourseVideoDownloadHelper {

    companion object {
        fun createDownloadTask(
            url: String,
            courseId: String,
            file: File,
            fileName: String
        ): DownloadTask {
            val task = DownloadTask.Builder(url, file)
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build()
            // A course id "c1" and URL "u" give the tag "c1_u".
            task.tag = courseId + "_" + url
            return task
        }
    }
}
