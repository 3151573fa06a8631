/*
 * Writes a random-select-exit action as [-1, type, custom message]. The message is "0" until it is
 * set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRandomSelectExit : SCControlAction(mActionType = SCAction.ACTION_RANDOM_EXIT) {

    var mCustomMsg  = "0"

    override fun toString(): String {
        return "[-1,$mActionType,$mCustomMsg]"

    }
}
