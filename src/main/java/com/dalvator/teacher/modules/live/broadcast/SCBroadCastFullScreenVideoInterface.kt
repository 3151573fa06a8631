/*
 * Implements the full-screen video callbacks by passing each one unchanged to the popover
 * interface of the broadcast activity, which it reaches through the method service.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.modules.live.panels.fullscreenvideo.SCFullScreenVideoInterface

class SCBroadCastFullScreenVideoInterface constructor(
    private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
    private val mPropertyService: SCBroadCastPropertyService
) :
    SCFullScreenVideoInterface {
    /**
     * Each call reads the activity's popover interface at the moment it runs, so it acts on
     * whichever one the activity holds then.
     */
    override fun exitFullScreenVideo() {
        mMethodService.broadcastActivity.mPopoverInterface.setTeacherExitFullScreenVideo()
    }

    override fun switchCamera() {
        mMethodService.broadcastActivity.mPopoverInterface.switchCamera()
    }

    override fun openMirror(isOpen: Boolean) {
        mMethodService.broadcastActivity.mPopoverInterface.openMirror(isOpen)
    }
}
