/*
 * Holds a restore to an earlier drawing index; its trace puts the target index before originator,
 * material and page.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCDrawingActionRestore : SCDrawingAction(
    actionType = SCAction.DRAWING_RESTORE_PAINTING
) {
    var mRestoreToIndex = 0

    override fun toString(): String {
        return "[$mDrawingIndex,$mActionType,$mRestoreToIndex,$mOriginatorUserID,$mMaterialID,$mPageNum]"
    }
}
