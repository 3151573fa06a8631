/*
 * Carries the bystander participants, class type and phone flag for a popover request.
 */
package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.bean.ParticipantBean

import java.util.ArrayList

/**
 * mByStanderData may be null, so readers must handle a missing list.
 */
open class SCPopoverRequestLiveBystanderData(
    val mClassType:String,
    val mByStanderData: ArrayList<ParticipantBean>?,
    val mIsShowPhone:Boolean
):SCPopoverRequestData()
