/*
 * Holds a property reference that reads a participant's video room entry time stamp.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

internal val VideoRoomEntryTimeStampReference = ParticipantBean::mVideoRoomEntryTimeStamp
