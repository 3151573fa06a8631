/*
 * Builds a student-entered-foreground action from comma-separated text and takes the user ID from
 * the third field.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlStudentEnterForeground : SCControlAction(mActionType = SCAction.ACTION_USER_ENTER_FOREGROUND) {

    companion object {
        /**
         * At least three fields are required, and the numeric check on index 2 must return null.
         * Otherwise the text is logged and null is returned. For example, "a,b,57" gives user 57.
         */
        fun enterForegroundFromString(actionString : String) : SCControlStudentEnterForeground? {
            var arrayString = actionString.split(",")
            if (arrayString.size < 3) {
                return null
            }

            val stringValue = indexOfFirstNonNumeric(arrayString,2,2)
            if (stringValue != null) {
                Logger.d("LiveBroadcast: $stringValue of $actionString is non numeric")
                return null
            }

            val action = SCControlStudentEnterForeground()
            action.mTargetUserID = arrayString[2].toLong()
            return action
        }

    }
    /**
     * Serializes to an empty string, because this type is produced by parsing.
     */
    override fun toString(): String {
        return ""
    }
}
