package com.dalvator.teacher.modules.coach.dao

/***
 * 上传到服务器的日志实体
 */
data class UpLoadLogEntity(

    // 日志显示文件名
    var file: String
)
