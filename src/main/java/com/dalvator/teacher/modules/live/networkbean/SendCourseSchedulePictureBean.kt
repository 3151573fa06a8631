/*
 * Groups the ids, page number, local path and file of one picture; homework and target ids,
 * returned url and selection flag are optional, with defaults.
 */
package com.dalvator.teacher.modules.live.networkbean

import java.io.File

data class SendCourseSchedulePictureBean(
        var courseID: String,
        var courseScheduleID: String,
        var materialID: String,
        var pageNum: String,
        val originalLocalAddr: String,
        var binaryFile: File,
        var homeworkID: String? = null,
        var targetUserID: String? = null,
        var returningFileUrl: String? = null,
        var mIsSelectOperation: Boolean = false
)
