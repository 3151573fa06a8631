/*
 * Download and display state for a whole video card, including its ordered segments and the flags
 * that decide whether it may go on the whiteboard.
 */
package com.dalvator.teacher.modules.live.videocard

import java.io.File

data class SCVideoCardModel(
        var mHasDownload: Boolean = false, // 视频是否已经下载完成（从服务器端下载到本地）
        var mNeedSend: Boolean = true, // 视频卡片下载完成之后，是否需要展示到白板上给学生端查看
        var mDownloadRetryTimes: Int = 0, // 重试下载次数
        var mLocalFile: File? = null, // 下载到本地的.lss文件
        var mTotalDuration: Float = 0.0f, // 所有视频切片总时长
        var mVideoList: ArrayList<SCSingleVideoCardModel> = ArrayList(), // 切片列表（有序）
        var mVideoSegmentDownloadFailed: Boolean = false // 有下载失败的切片，总的原始文件不能上白板（需要重新下载原始文件）
)
