/*
 * Writes a random-select-complete action as [-1, type, custom message]. The message is "0" until
 * it is set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRandomSelectComplete : SCControlAction(mActionType = SCAction.ACTION_RANDOM_COMPLETE) {

    var mCustomMsg  = "0"

    override fun toString(): String {
        return "[-1,$mActionType,$mCustomMsg]"

    }
}
