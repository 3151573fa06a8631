/*
 * Clean-current-page action whose text form carries only drawing index, type, material and page.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCDrawingActionCleanPage : SCDrawingAction(SCAction.DRAWING_CLEAN_CURR_PAGE){
    override fun toString(): String {
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum}]"
    }
}
