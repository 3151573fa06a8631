/*
 * Parses and prints a comma-separated page-turn action, which records both the page being turned
 * to and the page the action applies to. turnPageFromStr needs at least six fields and returns
 * null, logging the offending index, when the numeric check starting at field 2 fails. toString
 * writes the fields in the same order the parser reads them.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCDrawingActionTurnPage : SCDrawingAction(SCAction.DRAWING_TURN_PAGE) {
    var mToPresentingPageNum = 0

    override fun toString(): String {
        return "[" + mDrawingIndex + "," + mActionType + "," + mMaterialID + "," + mToPresentingPageNum + "," + mOriginatorUserID + "," + mPageNum + "]"
    }

    companion object {
        fun turnPageFromStr(actionString: String): SCDrawingActionTurnPage? {
            val subStrArray = actionString.split(",")
            val numberOfEntries = subStrArray.size
            if (numberOfEntries < 6) {
                return null
            }
            val indexNonNumeric = SCAction.indexOfFirstNonNumeric(subStrArray, 2, 5)
            if (indexNonNumeric != null) {
                Logger.d("LiveBroadcast: " + indexNonNumeric + " of " + actionString + " is non numeric")
                return null
            }
            val turnPageAction = SCDrawingActionTurnPage()
            turnPageAction.mDrawingIndex = subStrArray[0].toInt()
            turnPageAction.mMaterialID = subStrArray[2].toLong()
            // For "8,x,30,4,77,3" the target page is 4, the originator is 77 and mPageNum is 3,
            // and field 1 is not read.
            turnPageAction.mToPresentingPageNum = subStrArray[3].toInt()
            turnPageAction.mOriginatorUserID = subStrArray[4].toLong()
            turnPageAction.mPageNum = subStrArray[5].toInt()
            return turnPageAction
        }
    }
}
