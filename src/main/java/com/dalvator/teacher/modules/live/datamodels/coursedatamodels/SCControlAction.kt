/*
 * Base control action with a target user ID, default 0, and empty toString.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

open class SCControlAction(mActionType: Int) : SCAction(mActionType) {
    var mTargetUserID:Long=0

    override fun toString(): String {
        return ""
    }
}
