/*
 * Holds one video segment: its server path, its downloaded local file and its time window within
 * the full video.
 */
package com.dalvator.teacher.modules.live.videocard

import java.io.File

data class SCSingleVideoCardModel(
        var mRemoteUrl: String, // 文件在服务器端相对地址
        var mFile: File? = null, // 文件下载到本地的文件
        var mStartTime: Float, // 视频起始时间
        var mEndTime: Float, // 视频结束时间
        var mDownloadFailedTimes: Int = -1 // 下载失败的次数
) {
    /**
     * For example, a start of 2.5 and an end of 10.0 give 7.5.
     */
    fun duration(): Float {
        return mEndTime - mStartTime
    }

    fun localUrl(): String? {
        return mFile?.absolutePath
    }
}
