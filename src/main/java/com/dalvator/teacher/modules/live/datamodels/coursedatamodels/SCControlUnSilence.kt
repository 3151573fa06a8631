/*
 * Lifts a user's silence, serialised as -1, the action type and the target user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlUnSilence : SCControlAction(SCAction.ACTION_UN_SILENCE) {

    override fun toString(): String {
        return "[-1,${mActionType},${mTargetUserID}]"
    }
}
