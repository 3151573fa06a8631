/*
 * Teacher on-stage action, serialised as -1, the action type and the target user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlTeacherOnStage: SCControlAction(SCAction.ACTION_TEACHER_ONSTAGE) {
    override fun toString(): String {
        return "[-1,${mActionType},${mTargetUserID}]"
    }
}
