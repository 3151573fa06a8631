/*
 * Writes a mute-all action that puts a literal 0 where other actions put a target user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlMuteAll : SCControlAction(mActionType = SCAction.ACTION_MUTE_ALL) {

    override fun toString(): String {
        return "[-1,$mActionType,0]"
    }
}
