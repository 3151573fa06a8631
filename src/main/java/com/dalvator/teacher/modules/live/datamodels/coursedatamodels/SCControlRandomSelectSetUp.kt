/*
 * Writes a random-select setup action as [-1, type, custom message]. The message is "0" until it
 * is set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRandomSelectSetUp : SCControlAction(mActionType = SCAction.ACTION_RANDOM_SETUP) {

    var mCustomMsg  = "0"

    override fun toString(): String {
        return "[-1,$mActionType,$mCustomMsg]"

    }
}
