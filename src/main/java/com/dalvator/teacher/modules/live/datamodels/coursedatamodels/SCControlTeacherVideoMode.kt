/*
 * Teacher camera-mode action, serialised as -1, the action type and mMode, which starts at 0; no
 * target user is sent.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlTeacherVideoMode: SCControlAction(SCAction.ACTION_TEACHING_VIDEO_MODE) {
    /**
     * 摄像头模式
     */
    var mMode: Int = 0

    override fun toString(): String {
        return "[-1,${mActionType},${mMode}]"
    }
}
