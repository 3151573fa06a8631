/*
 * Shows the snapshot-deleted toast on the handler's activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.extensions.toast

internal class SnapshotDeleteSuccessAction(private val handler: SnapshotDeleteHandler) : () -> Unit {
    override fun invoke() {
        handler.activity.toast("删除截图成功")
    }
}
