/*
 * Carries the in-class messages shown by a private-message popover request.
 */
package com.dalvator.teacher.modules.live.popovers

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage

import java.util.ArrayList

/**
 * data cannot be null but is a var, so it can be replaced after construction.
 */
open class SCPopoverRequestPrivateMessageData(
    var data: ArrayList<SCInClassMessage>
):SCPopoverRequestData()
