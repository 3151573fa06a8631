/*
 * Adapts okdownload's DownloadListener3 to four caller lambdas: start, completion, error and byte
 * progress. Cancel, warn, connect and retry events are received but forwarded to none of them.
 */
package com.dalvator.teacher.common.download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

/**
 * @param startCallBack 开始下载的回调函数
 * @param completedCallBack 结束下载的回调函数
 * @param errorCallBack 下载出错的回调函数
 * @param progressCallback 下载进度回调函数
 */
class ProgressDownloadListener(var startCallBack: () -> Unit, val completedCallBack: () -> Unit,
                            val errorCallBack: () -> Unit , val progressCallback: (Long, Long) -> Unit): DownloadListener3() {
    override fun started(task: DownloadTask) {
        startCallBack()
    }

    override fun completed(task: DownloadTask) {
        completedCallBack()
    }

    /**
     * A cancelled task triggers no callback, so callers waiting on completed or error get neither.
     */
    override fun canceled(task: DownloadTask) {

    }

    override fun error(task: DownloadTask, e: Exception) {
        errorCallBack()
    }

    override fun warn(task: DownloadTask) {
    }

    /**
     * Passes the bytes received and the total length, so 512 and 2048 means a quarter done.
     */
    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        progressCallback(currentOffset, totalLength)
    }

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {

    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
    }
}
