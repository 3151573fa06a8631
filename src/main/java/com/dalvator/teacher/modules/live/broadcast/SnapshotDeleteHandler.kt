/*
 * Callback that deletes the given snapshot file through the popover's file view model. It passes
 * in success and failure actions that show toasts on this handler's activity.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.FileBaseBean

internal class SnapshotDeleteHandler(private val popover: SCBroadCastPopoverInterface,
                                     val activity: SCLiveBroadCastActivity) : (FileBaseBean?) -> Unit {
    override fun invoke(bean: FileBaseBean?) {
        // A null bean does nothing; otherwise a list holding only its fileId is sent.
        bean?.let {
            popover.mPropertyService.mFileViewModel.deleteSnapShotImageFile(listOf(it.fileId),
                    SnapshotDeleteSuccessAction(this), SnapshotDeleteFailureAction(this))
        }
    }
}
