/*
 * Invoked as a callback, finishes the broadcast activity reached through the service.
 */
package com.dalvator.teacher.modules.live.broadcast

class RecordVideoExitAction constructor(private val service: SCLiveBroadCastActivity.SCBroadCastMethodService) : () -> Unit {

    override fun invoke() {
        service.activity.finish()
    }

}
