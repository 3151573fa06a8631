/*
 * Serializes a clear-all action as "[-1,type,0]", with no user IDs.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlClearAll : SCControlAction(SCAction.ACTION_CLEAR_ALL) {
    override fun toString(): String {
        return "[-1," + mActionType + ",0]"
    }
}
