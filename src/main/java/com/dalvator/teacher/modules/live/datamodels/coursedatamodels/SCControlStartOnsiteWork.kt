package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * Has no target user, and duration sits between page number and homework id.
 */
class SCControlStartOnsiteWork : SCControlAction(mActionType = SCAction.ACTION_START_ONSITE_WORK) {

    var mMaterialID: Long = 0
    var mPageNum: Int = 0
    var mDurationTime: Long = 0
    var mOnsiteHomeworkID: Long = 0

    override fun toString(): String {
        return "[-1,$mActionType,$mMaterialID,$mPageNum,$mDurationTime,$mOnsiteHomeworkID]"
    }
}
