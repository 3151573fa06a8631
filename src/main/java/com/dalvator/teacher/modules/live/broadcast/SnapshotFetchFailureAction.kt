/*
 * Shows the snapshot-fetch failure toast, which asks the user to check the network, on the
 * activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.extensions.toast

internal class SnapshotFetchFailureAction(private val activity: SCLiveBroadCastActivity) : () -> Unit {
    override fun invoke() {
        activity.toast("获取截图失败，请检查网络")
    }
}
