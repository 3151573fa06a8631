package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * Field order: target user, then award type, which defaults to 1.
 */
class SCControlSendMedal : SCControlAction(mActionType = SCAction.ACTION_SEND_MEDAL) {

    var mAwardType = 1

    override fun toString(): String {
        return "[-1,$mActionType,${mTargetUserID},$mAwardType]"
    }
}
