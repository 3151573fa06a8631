/*
 * Parses and prints a comma-separated drawing action that stores the current painting. It adds a
 * previous instruction index and a draw path ID to the shared drawing fields. saveFromStr returns
 * null when fewer than seven fields arrive or when the numeric check starting at field 2 fails;
 * otherwise it fills each field by position.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCDrawingActionSave : SCDrawingAction(SCAction.DRAWING_STORE_CURRENT_PAINTING) {
    var mPrevInstructionIndex = 0
    var mDrawPathID: Long = 0

    override fun toString(): String {
        return ("[" + mDrawingIndex + ","
                + mActionType + "," + mMaterialID + "," + mPrevInstructionIndex
                + "," + mPageNum + "," + mOriginatorUserID + "," + mDrawPathID + "]")
    }

    companion object {
        fun saveFromStr(actionString: String): SCDrawingActionSave? {
            val subStrArray = actionString.split(",")
            val numberOfEntries = subStrArray.size
            if (numberOfEntries < 7) {
                return null
            }
            val indexNonNumeric = SCAction.indexOfFirstNonNumeric(subStrArray, 2, 6)
            if (indexNonNumeric != null) {
                Logger.d("LiveBroadcast: " + indexNonNumeric + " of " + actionString + " is non numeric")
                return null
            }
            val saveAction = SCDrawingActionSave()
            // Field 1, the action type, is not read because the constructor already fixed it. For
            // "5,x,12,3,2,99,7" this gives index 5, material 12, previous instruction 3, page 2,
            // originator 99 and path 7, and any fields past the seventh are ignored.
            saveAction.mDrawingIndex = subStrArray[0].toInt()
            saveAction.mMaterialID = subStrArray[2].toLong()
            saveAction.mPrevInstructionIndex = subStrArray[3].toInt()
            saveAction.mPageNum = subStrArray[4].toInt()
            saveAction.mOriginatorUserID = subStrArray[5].toLong()
            saveAction.mDrawPathID = subStrArray[6].toLong()
            return saveAction
        }
    }
}
