/*
 * Shows the snapshot-delete failure toast, which asks the user to check the network, on the
 * handler's activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.extensions.toast

internal class SnapshotDeleteFailureAction(private val handler: SnapshotDeleteHandler) : () -> Unit {
    override fun invoke() {
        handler.activity.toast("删除截图失败，请检查网络")
    }
}
