/*
 * Recognizes a student-join-class action in comma-separated text and returns an action object for
 * it.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlStudentJoinClass : SCControlAction(mActionType = SCAction.ACTION_STUDENT_JOIN_CLASS) {

    companion object {

        /**
         * Requires at least three fields and a numeric third field, but stores nothing from that
         * field. The result carries only its action type, and malformed text is logged and gives
         * null.
         */
        fun joinClassFromString(actionString : String) : SCControlStudentJoinClass? {
            var arrayString = actionString.split(",")
            if (arrayString.size < 3) {
                return null
            }

            val stringValue = indexOfFirstNonNumeric(arrayString,2,2)
            if (stringValue != null) {
                Logger.d("LiveBroadcast: $stringValue of $actionString is non numeric")
                return null
            }

            val joinAction = SCControlStudentJoinClass()
            return joinAction
        }

    }



    /**
     * Serializes to an empty string, because this type is produced by parsing.
     */
    override fun toString(): String {
        return ""
    }

}
