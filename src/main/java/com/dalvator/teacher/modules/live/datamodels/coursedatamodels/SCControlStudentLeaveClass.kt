/*
 * Parses a comma-separated leave-class action string into a fresh action object, and keeps none of
 * the string's fields.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlStudentLeaveClass : SCControlAction(SCAction.ACTION_STUDENT_LEAVE_CLASS) {

    override fun toString(): String {
        return ""
    }

    companion object {
        fun leaveClassFromString(actionString: String): SCControlStudentLeaveClass? {
            val components = actionString.split(",")
            // Fewer than three fields, such as "a,b", yields null before any numeric check.
            if (components.size < 3) {
                return null
            }

            // A non-numeric field in the range SCAction checks is logged and yields null.
            val indexOfFirstNonNumeric = SCAction.indexOfFirstNonNumeric(components, 2, 2)
            if (indexOfFirstNonNumeric != null) {
                Logger.d("LiveBroadcast: $indexOfFirstNonNumeric of $actionString is non numeric")
                return null
            }

            return SCControlStudentLeaveClass()
        }
    }
}
