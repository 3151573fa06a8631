/*
 * Parses and prints a comma-separated action that selects a material and page, carrying only the
 * shared drawing index, material ID and page number. selectionMaterialFromStr needs at least four
 * fields. When the numeric check starting at field 2 fails, it logs the offending index and
 * returns null.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCDrawingActionSelectMaterial : SCDrawingAction(SCAction.DRAWING_SELECT_MATERIAL) {

    override fun toString(): String {
        return ("[" + mDrawingIndex + ","
                + mActionType + "," + mMaterialID + "," + mPageNum
                + "]")
    }

    companion object {
        fun selectionMaterialFromStr(actionString: String): SCDrawingActionSelectMaterial? {
            val subStrArray = actionString.split(",")
            val numberOfEntries = subStrArray.size
            if (numberOfEntries < 4) {
                return null
            }
            val indexNonNumeric = SCAction.indexOfFirstNonNumeric(subStrArray, 2, 3)
            if (indexNonNumeric != null) {
                Logger.d("LiveBroadcast: " + indexNonNumeric + " of " + actionString + " is non numeric")
                return null
            }
            val selectMaterialAction = SCDrawingActionSelectMaterial()
            // The type field at index 1 is skipped, so "4,x,30,1" yields drawing index 4, material
            // 30 and page 1.
            selectMaterialAction.mDrawingIndex = subStrArray[0].toInt()
            selectMaterialAction.mMaterialID = subStrArray[2].toLong()
            selectMaterialAction.mPageNum = subStrArray[3].toInt()
            return selectMaterialAction
        }
    }
}
