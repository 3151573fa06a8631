/*
 * Writes an end-onsite-work action as [-1, type, material ID, page number, homework ID]. Unlike
 * the writing actions, it carries no target user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlEndOnsiteWork : SCControlAction(mActionType = SCAction.ACTION_END_ONSITE_WORK) {

    var mMaterialID: Long = 0
    var mPageNum: Int = 0
    var mOnsiteHomeworkID: Long = 0

    override fun toString(): String {
        return "[-1,$mActionType,$mMaterialID,$mPageNum,$mOnsiteHomeworkID]"
    }
}
