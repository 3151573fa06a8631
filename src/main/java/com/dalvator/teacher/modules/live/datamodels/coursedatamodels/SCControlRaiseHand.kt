/*
 * Builds a raise-hand action from comma-separated text and takes the target user ID from the third
 * field.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlRaiseHand : SCControlAction(mActionType = SCAction.ACTION_RAISE_HAND) {

    companion object {
        /**
         * The text needs at least three fields, and the numeric check on index 2 must return null.
         * Otherwise the text is logged and null is returned. For example, "a,b,57" gives target
         * user 57, and any fields after the third are ignored.
         */
        fun raiseHandFromString(actionString : String) : SCControlRaiseHand? {
            var arrayString = actionString.split(",")
            if (arrayString.size < 3) {
                return null
            }

            val stringValue = indexOfFirstNonNumeric(arrayString,2,2)
            if (stringValue != null) {
                Logger.d("LiveBroadcast: $stringValue of $actionString is non numeric")
                return null
            }


            val raiseHandAction = SCControlRaiseHand()
            raiseHandAction.mTargetUserID = arrayString[2].toLong()



            return raiseHandAction
        }

    }




    /**
     * Serializes to an empty string, because this type is built by parsing text rather than
     * written out.
     */
    override fun toString(): String {
        return ""
    }


}
