package com.dalvator.teacher.modules.live

/*
上传视频数据模型
 */
data class SCUPLoadVideoModel(val mFileUrl: String
                                , var mIsValid: Boolean = true
                                , var mHasUpload: Boolean = false
                                , var mRetryTimes: Int = 0)
