/*
 * Erase-blackboard action whose text form is drawing index, type, material, page, blackboard
 * sequence number and originator.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * 擦黑板
 */
class SCDrawActionEraseBlackBoard : SCDrawingAction(SCAction.DRAWING_ERASE_LITTLE_BLACKBOARD) {
    var mBlackBoardSeqNum: Long = 0

    override fun toString(): String {
        return "[${mDrawingIndex},${mActionType},${mMaterialID},${mPageNum},${mBlackBoardSeqNum},${mOriginatorUserID}]"
    }
}
