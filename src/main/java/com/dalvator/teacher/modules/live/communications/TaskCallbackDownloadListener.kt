/*
 * Turns OkDownload listener events into four caller-supplied lambdas. Start, progress, completion
 * and error are forwarded; cancel, warn, retry and connect do nothing.
 */
package com.dalvator.teacher.modules.live.communications

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

/**
 * Callers build one of these per task to get plain callbacks instead of subclassing.
 */
class TaskCallbackDownloadListener (var startCallBack: () -> Unit, val completedCallBack: (task: DownloadTask) -> Unit,
                             val errorCallBack: () -> Unit, val progressCallback: (currentOffset: Long, totalLength: Long) -> Unit
                                 ): DownloadListener3() {
    /**
     * Forwards the byte offset so far and the total length unchanged.
     */
    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        progressCallback.invoke(currentOffset,totalLength)
    }
    override fun started(task: DownloadTask) {
        startCallBack.invoke()
    }

    override fun completed(task: DownloadTask) {
        completedCallBack.invoke(task)
    }

    override fun canceled(task: DownloadTask) {

    }

    /**
     * The exception is dropped, so errorCallBack cannot tell why the download failed.
     */
    override fun error(task: DownloadTask, e: Exception) {
        errorCallBack.invoke()
    }

    override fun warn(task: DownloadTask) {

    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

    }

    override fun connected(
        task: DownloadTask,
        blockCount: Int,
        currentOffset: Long,
        totalLength: Long
    ) {

    }

}
