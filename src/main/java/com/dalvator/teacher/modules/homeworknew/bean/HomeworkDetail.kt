/*
 * Holds a homework's detail: creator, creation time, schedule, optional title, note and attached
 * files.
 */
package com.dalvator.teacher.modules.homeworknew.bean

import com.dalvator.teacher.bean.FileBaseBean

data class HomeworkDetail(
    val created_at: String,
    val created_by: String,
    val files: List<FileBaseBean>?,
    val note: String?,
    val schedule_id: String,
    val title: String?
)
