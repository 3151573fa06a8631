/*
 * Writes a random-select action that carries a list of IDs as [-1, type, id1, id2, ...].
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlRandomSelectIDsAndRolls : SCControlAction(mActionType = SCAction.ACTION_RANDOM_IDS_AND_ROLL) {

    var mCustomMsg  = "0"
    var mArrayOfIds : ArrayList<String> = ArrayList<String>()

    /**
     * Joins the IDs with commas and then drops the trailing comma. For example, ["3","8"] gives
     * "3,8". An empty list gives "", which makes toString return [-1,<type>,].
     */
    private fun getStrIds() : String {
        var idStr = ""
        mArrayOfIds.forEach {

            idStr += "$it,"
        }
        if (idStr.length > 0) {
            idStr = idStr.substring(0,idStr.length - 1)
        }
        return idStr
    }



    override fun toString(): String {
        return "[-1,$mActionType,${getStrIds()}]"

    }
}
