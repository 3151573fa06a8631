/*
 * Writes a random-select pick action as [-1, type, custom message]. The message is "0" until it is
 * set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRandomSelectPick : SCControlAction(mActionType = SCAction.ACTION_RANDOM_PICK) {

    var mCustomMsg  = "0"

    override fun toString(): String {
        return "[-1,$mActionType,$mCustomMsg]"

    }
}
