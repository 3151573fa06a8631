/*
 * Request data for the black-room panel; the participant list may be null.
 */
package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.bean.ParticipantBean

import java.util.ArrayList

open class SCPopoverRequestBlackRoomData(
        val mClassType : String,
        val mInBlackRoomParticipantData : ArrayList<ParticipantBean>?,
        val mIsShowPhone : Boolean
) :SCPopoverRequestData() {

}
