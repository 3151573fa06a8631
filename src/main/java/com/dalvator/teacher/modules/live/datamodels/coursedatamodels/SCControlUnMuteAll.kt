/*
 * Unmute-all action whose target slot is sent as 0 rather than a user ID.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

/**
 * 一键全员解除禁言
 */
class SCControlUnMuteAll: SCControlAction(SCAction.ACTION_UNMUTE_ALL) {
    override fun toString(): String {
        return "[-1,${mActionType},0]"
    }
}
