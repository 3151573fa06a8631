/*
 * Callbacks for a video card's downloads: the summary file, each segment, and completion of all
 * segments.
 */
package com.dalvator.teacher.modules.live.videocard

import java.io.File

interface SCVideoCardImplInterface {
    // summary文件下载成功
    fun onSummaryFileDownloadSucceed(remoteUrl: String, localFile: File)

    // 原始文件全部切片下载完成
    fun onDownloadVideoCompletion(remoteUrl: String)

    // 某个切片下载成功
    fun onCutVideoDownloadSuccess(remoteUrl: String, cutRemoteUrl: String, localFile: File)
}
