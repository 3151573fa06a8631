/*
 * Writes a writing-disabled action as [-1, type, target user ID, reason code], and the reason code
 * defaults to 0.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlDisableWriting : SCControlAction(mActionType = SCAction.ACTION_WRITING_DISABLED) {

    var mReasonCode: Int = 0

    override fun toString(): String {
        return "[-1,$mActionType,$mTargetUserID,$mReasonCode]"
    }
}
