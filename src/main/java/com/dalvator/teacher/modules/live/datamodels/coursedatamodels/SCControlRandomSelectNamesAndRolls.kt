/*
 * Writes a random-select names action as [-1, type, custom message], with "0" as the message until
 * it is set.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRandomSelectNamesAndRolls : SCControlAction(mActionType = SCAction.ACTION_RANDOM_IDS_AND_ROLL) {

    var mCustomMsg  = "0"

    override fun toString(): String {
        return "[-1,$mActionType,$mCustomMsg]"

    }
}
