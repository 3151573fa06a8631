package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * Serialized as [-1,101,target], with no payload beyond the target.
 */
class SCControlSilence : SCControlAction(mActionType = SCAction.ACTION_SILENCE) {

    override fun toString(): String {
        return "[-1,$mActionType,$mTargetUserID]"
    }
}
