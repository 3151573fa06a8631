package com.dalvator.teacher.modules.live.communications

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlAction

/**
 * Web course control telling the class to show a web frame again; mRefreshWebFrame is that frame.
 */
class SCControlRefreshWebFrame(actionType: Int, var mRefreshWebFrame: SingleWebFrame? = null) : SCControlAction(actionType)
