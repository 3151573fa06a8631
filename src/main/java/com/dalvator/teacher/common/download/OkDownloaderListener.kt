/*
 * Listener that runs one callback when a download ends.
 */
package com.dalvator.teacher.common.download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2

class OkDownloaderListener(val callback:() -> Unit = {}) : DownloadListener2() {
    // Fires for every end cause, including errors and cancels, and the cause is not passed on.
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        callback()
    }

    override fun taskStart(task: DownloadTask) {
    }
}
