/*
 * Holds a property reference that reads a participant's user id.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.bean.ParticipantBean

internal val ParticipantUserIdReference = ParticipantBean::participantUserId
