/*
 * Builds a student-entered-background action from comma-separated text. The third field gives the
 * user ID and the fourth gives the background type.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlStudentEnterBackground : SCControlAction(mActionType = SCAction.ACTION_USER_ENTER_BACKGROUND) {
    companion object {
        fun enterBackgroundFromString(actionString : String) : SCControlStudentEnterBackground? {
            // A mutable list lets a missing fourth field be filled with "0". For example, "a,b,57"
            // becomes [a,b,57,0], which gives user 57 and type 0. Only one field is added, so
            // two-field input still fails the next check.
            var arrayString = actionString.split(",").toMutableList()
            if (arrayString.size < 4) {
                arrayString.add("0")
            }
            if (arrayString.size < 4) {
                return null
            }

            val stringValue = indexOfFirstNonNumeric(arrayString,2,3)
            if (stringValue != null) {
                Logger.d("LiveBroadcast: $stringValue of $actionString is non numeric")
                return null
            }

            val action = SCControlStudentEnterBackground()
            action.mTargetUserID = arrayString[2].toLong()
            action.mEnterBackgroundType = arrayString[3].toLong()
            return action
        }

    }

    /**
     * Stays -1 until the parser sets it.
     */
    var mEnterBackgroundType : Long = -1

    /**
     * Serializes to an empty string, because this type is produced by parsing.
     */
    override fun toString(): String {
        return ""
    }
}
