package com.dalvator.teacher.modules.live.communications

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlAction

/**
 * Control telling the class that a user joins the course; mJoinCourse names the course joined.
 */
class SCControlJoinCourse(actionType: Int, var mJoinCourse: String? = null) : SCControlAction(actionType)
