/*
 * Student on-stage action built with the pick-hand type, serialised as -1, the action type and the
 * target user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * 学生上台
 */
class SCControlStudentOnStage: SCControlAction(SCAction.ACTION_PICK_HAND) {
    override fun toString(): String {
        return "[-1,${mActionType},${mTargetUserID}]"
    }
}
