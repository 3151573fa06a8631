/*
 * Writes a video-mute action as [-1, type, target user ID], with no fields after the user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlMuteVideo : SCControlAction(mActionType = SCAction.ACTION_MUTE_VIDEO) {

    override fun toString(): String {
        return "[-1,$mActionType,$mTargetUserID]"
    }
}
