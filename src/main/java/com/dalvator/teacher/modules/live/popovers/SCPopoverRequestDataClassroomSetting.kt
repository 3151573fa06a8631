/*
 * Bundles the classroom-setting values a popover request needs as a subclass of
 * SCPopoverRequestData: device battery and charging, network stats, recording state, full-screen
 * and rotation settings, a student cap and the black-room student count.
 */
package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNetworkStatsForPopover

/**
 * mRotateSeconds, mMaxNumOfStudents, mOverNetworkStats and mInBlackRoomStudentCount have no
 * defaults yet follow defaulted parameters, so a caller that skips any default must use named
 * arguments.
 */
open class SCPopoverRequestDataClassroomSetting(
    var mBatteryLevel: Int? = null,
    var mIsCharging: Boolean? = null,
    val mOverNetworkStats: SCNetworkStatsForPopover,
    val mIsRecording: Boolean = false,
    var mRecordTime: String? = null,
    val mFreeAudio: Boolean = true,
    val timeAvailable: Triple<Boolean, Int, String>? = null,
    var isFullScreenVideo:Boolean = false,
    var mIsOpenRotate:Boolean? = true,
    var mRotateSeconds: Int?,
    var mMaxNumOfStudents: Int?,
    val mInBlackRoomStudentCount: Int
):SCPopoverRequestData()
