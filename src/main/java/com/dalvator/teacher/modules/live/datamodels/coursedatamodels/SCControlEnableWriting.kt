/*
 * Writes a writing-enabled action as [-1, type, target user ID], with no fields after the user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlEnableWriting : SCControlAction(mActionType = SCAction.ACTION_WRITING_ENABLED) {

    override fun toString(): String {
        return "[-1,$mActionType,$mTargetUserID]"
    }
}
