/*
 * Student off-stage action, serialised as a bracketed list of -1, the action type and the target
 * user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * 学生下台
 */
class SCControlStudentOffStage: SCControlAction(SCAction.ACTION_STUDENT_OFFSTAGE) {
    override fun toString(): String {
        return "[-1,${mActionType},${mTargetUserID}]"
    }
}
