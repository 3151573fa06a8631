/*
 * Placeholder drawing action that carries only an index and writes it as a three-field trace
 * ending in 0.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCDrawingActionNone(actionIndex: Int) : SCDrawingAction(
    actionType = SCAction.DRAWING_NONE
) {
    init {
        this.mDrawingIndex = actionIndex
    }

    override fun toString(): String {
        return "[$mDrawingIndex,$mActionType,0]"
    }
}
