/*
 * Writes a redo-onsite-homework action as [-1, type, target user ID, homework ID]. The homework ID
 * defaults to 0.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRedoOnsiteHomework : SCControlAction(mActionType = SCAction.ACTION_REDO_ONSITE_HOMEWORK) {

    var mOnsiteHomeworkID: Long = 0

    override fun toString(): String {
        return "[-1,$mActionType,${mTargetUserID},$mOnsiteHomeworkID]"
    }
}
