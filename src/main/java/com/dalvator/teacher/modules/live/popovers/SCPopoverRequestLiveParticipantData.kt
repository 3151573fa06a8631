/*
 * Carries the participant list and phone flag for a popover request.
 */
package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.bean.ParticipantBean

import java.util.ArrayList

/**
 * The list may be null; mIsShowPhone defaults to false.
 */
open class SCPopoverRequestLiveParticipantData(
    val mParticipantData: ArrayList<ParticipantBean>?,
    val mIsShowPhone:Boolean = false
):SCPopoverRequestData()
