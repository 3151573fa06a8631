/*
 * Teacher video screen-mode action whose mode is fixed at construction and serialised as -1, type
 * and mode.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCControlTeacherVideoScreenMode(private val mode: Int) :
    SCControlAction(SCAction.ACTION_TEACHER_VIDEO_SCREEN_MODE) {
    override fun toString(): String {
        return "[-1,${mActionType},${mode}]"
    }
}
