/*
 * Writes a reload-homework-image action as [-1, type, target user ID, file URL, homework ID]. The
 * URL is "0" until it is set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlReloadHomeworkImage : SCControlAction(mActionType = SCAction.ACTION_RELOAD_YOUR_ONSITE_HOMEWORK) {

    var mFileUrl: String = "0"
    var mOnsiteHomeworkID: Long = 0

    override fun toString(): String {
        return "[-1,$mActionType,${mTargetUserID},$mFileUrl,$mOnsiteHomeworkID]"
    }
}
