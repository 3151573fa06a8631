/*
 * Upload failure callback for snapshots that shows a toast through the given handler's activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.extensions.toast

internal class SnapshotUploadFailureHandler(
    private val handler: SnapshotAnimationEndHandler
): () -> Unit{
    override fun invoke() {
        handler.activity.toast("截图失败，请检查网络")
    }
}
