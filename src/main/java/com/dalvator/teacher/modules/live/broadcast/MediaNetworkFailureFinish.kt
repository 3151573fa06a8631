/*
 * Closes the broadcast activity when invoked as a no-argument callback.
 */
package com.dalvator.teacher.modules.live.broadcast

internal class MediaNetworkFailureFinish(private val activity: SCLiveBroadCastActivity) : ()->Unit {

    override fun invoke() {
        activity.finish()
    }
}
