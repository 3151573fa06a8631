package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCDrawingActionRestore : SCDrawingAction(
    actionType = 3
) {
    var mRestoreToIndex = 0

    override fun toString(): String {
        // Here material and page come last, after the originator.
        return "[$mDrawingIndex,$mActionType,$mRestoreToIndex,$mOriginatorUserID,$mMaterialID,$mPageNum]"
    }
}
