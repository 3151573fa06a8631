/*
 * Builds a past-drawing-data request from comma-separated text. It reads a start index from the
 * third field and an end index from the fourth.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlRequestBulkData : SCControlAction(mActionType = SCAction.ACTION_REQUEST_PAST_DRAWING_DATA) {

    companion object {
        /**
         * Returns null when the text has fewer than four fields, or when the numeric check over
         * indices 2 to 3 returns a value, which is logged. For example, "a,b,10,20" gives start 10
         * and end 20, and any later fields are ignored.
         */
        fun requestBulkDataFromString(actionString : String) : SCControlRequestBulkData? {
            var arrayString = actionString.split(",")
            if (arrayString.size < 4) {
                return null
            }

            val stringValue = indexOfFirstNonNumeric(arrayString,2,3)
            if (stringValue != null) {
                Logger.d("LiveBroadcast: $stringValue of $actionString is non numeric")
                return null
            }

            val bulkAction = SCControlRequestBulkData()
            bulkAction.mStartIndex = arrayString[2].toInt()
            bulkAction.mEndIndex = arrayString[3].toInt()

            return bulkAction
        }

    }

    /**
     * Both indexes stay 0 unless the parser above sets them.
     */
    var mStartIndex = 0
    var mEndIndex = 0

    /**
     * Serializes to an empty string, because this type is produced by parsing.
     */
    override fun toString(): String {
        return ""
    }
}
