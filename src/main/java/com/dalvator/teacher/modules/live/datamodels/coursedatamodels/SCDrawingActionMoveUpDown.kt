/*
 * Models a scroll of the drawing area within a page, described by top offset and total sum, and
 * converts it to and from a nine-field comma-separated trace. upDownFromStr reads the same
 * positions that toString writes. mergeWith folds two scrolls on the same material, page and width
 * into one action that keeps the other action's offset. The delta fields are neither written nor
 * parsed, so an action built from a trace is never in delta mode.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCDrawingActionMoveUpDown : SCDrawingAction(actionType = SCAction.DRAWING_UPDOWN_WITHIN_PAGE) {
    var mTopOffset = 0
    var mTotalSum = 0
    var mDrawingWidth = 0
    var mDrawingHeight = 0
    var mDeltaOffsetX = 0
    var mDeltaOffsetY = 0
    /**
     * Set only by callers; mergeWith refuses to merge when either action has it set.
     */
    var mIsDeltaMode = false
    var mLineSource = 0

    /**
     * Returns null unless both actions scroll within the same material, page and drawing width and
     * neither is in delta mode.
     */
    override fun mergeWith(anotherAction: SCDrawingAction): SCDrawingAction? {
        if (anotherAction !is SCDrawingActionMoveUpDown) {
            return null
        }
        // Check for same material ID
        if (anotherAction.mMaterialID != this.mMaterialID) {
            return null
        }
        // Check for same page num
        if (anotherAction.mPageNum != this.mPageNum) {
            return null
        }
        // Check for same width
        if (anotherAction.mDrawingWidth != this.mDrawingWidth) {
            return null
        }
        // Do not combine if any action is in Delta mode
        if (anotherAction.mIsDeltaMode || this.mIsDeltaMode) {
            return null
        }

        // Identity and size fields come from this action, but top offset and total sum come from
        // the other one, so the result ends where the other action left the view; mIsDeltaMode is
        // always false here because of the check above.
        val combined = SCDrawingActionMoveUpDown()
        combined.mReceiptID = this.mReceiptID
        combined.mActionType = this.mActionType
        combined.mDrawingIndex = this.mDrawingIndex
        combined.mMaterialID = this.mMaterialID
        combined.mPageNum = this.mPageNum
        combined.mOriginatorUserID = this.mOriginatorUserID
        combined.mTopOffset = anotherAction.mTopOffset
        combined.mTotalSum = anotherAction.mTotalSum
        combined.mDrawingWidth = this.mDrawingWidth
        combined.mDrawingHeight = this.mDrawingHeight
        combined.mDeltaOffsetY = this.mDeltaOffsetY
        combined.mIsDeltaMode = this.mIsDeltaMode
        return combined
    }

    /**
     * Nine fields in the order upDownFromStr reads them; field 1 is the action type, which the
     * parser skips.
     */
    override fun toString(): String {
        return "[$mDrawingIndex,$mActionType,$mMaterialID,$mPageNum,$mTopOffset,$mTotalSum,$mDrawingWidth,$mDrawingHeight,$mOriginatorUserID]"
    }

    companion object {
        /**
         * Returns null for fewer than nine pieces or a non-numeric value in the checked fields 2
         * to 8; any pieces after index 8 are ignored.
         */
        fun upDownFromStr(actionString: String): SCDrawingActionMoveUpDown? {
            val items = actionString.split(",")

            if (items.size < 9) {
                return null
            }

            SCAction.indexOfFirstNonNumeric(items, 2, 8).let { errIdx ->
                if (errIdx != null) {
                    Logger.d("LiveBroadcast: $errIdx of $actionString is non numeric")
                    return null
                }
            }

            val moveUpDownActionSCDrawingAction = SCDrawingActionMoveUpDown()

            moveUpDownActionSCDrawingAction.mDrawingIndex = items[0].toInt()
            moveUpDownActionSCDrawingAction.mMaterialID = items[2].toLong()
            moveUpDownActionSCDrawingAction.mPageNum = items[3].toInt()
            moveUpDownActionSCDrawingAction.mTopOffset = items[4].toInt()
            moveUpDownActionSCDrawingAction.mTotalSum = items[5].toInt()
            moveUpDownActionSCDrawingAction.mDrawingWidth = items[6].toInt()
            moveUpDownActionSCDrawingAction.mDrawingHeight = items[7].toInt()
            moveUpDownActionSCDrawingAction.mOriginatorUserID = items[8].toLong()

            return moveUpDownActionSCDrawingAction
        }
    }
}
