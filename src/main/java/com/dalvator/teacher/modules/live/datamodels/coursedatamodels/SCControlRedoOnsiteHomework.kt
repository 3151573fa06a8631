package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * Field order when written out: target user, then onsite homework id.
 */
class SCControlRedoOnsiteHomework : SCControlAction(mActionType = 149) {

    var mOnsiteHomeworkID: Long = 0

    override fun toString(): String {
        return "[-1,$mActionType,${mTargetUserID},$mOnsiteHomeworkID]"
    }
}
