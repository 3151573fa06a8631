package com.dalvator.teacher.modules.live.communications

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlAction

/**
 * Web course action asking for a web frame; mFetchWebFrame is the frame asked for.
 */
class SCWebActionFetchWebFrame(actionType: Int, var mFetchWebFrame: SingleWebFrame? = null) : SCControlAction(actionType)
