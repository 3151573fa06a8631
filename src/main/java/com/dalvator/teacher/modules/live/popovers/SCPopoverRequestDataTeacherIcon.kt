/*
 * Carries one teacher's state for a popover request: ID, mute and stage flags, online time,
 * battery, network stats, recording details and camera position.
 */
package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNetworkStatsForPopover

/**
 * Only mTeacherID, the three mute and stage flags and mOverNetworkStats must be passed; battery
 * and charging default to null and the rest default to fixed values.
 */
open class SCPopoverRequestDataTeacherIcon(
    val mTeacherID: Long,
    val mIsVoiceMuted: Boolean,
    val mIsVideoMuted: Boolean,
    val mIsOnStage: Boolean,
    var courseStartTime: Int = 0,//在线时长
    var mBatteryLevel: Int? = null,
    var mIsCharging: Boolean? = null,
    val mOverNetworkStats: SCNetworkStatsForPopover,
    val mIsRecording: Boolean = false,
    var mRecordTime: String? = null,
    val mFreeAudio: Boolean = true,
    val mCurrentCameraPosition: Int = 0//前后置
):SCPopoverRequestData()
