/*
 * Wraps a message type and a public-messaging flag for a popover request.
 */
package com.dalvator.teacher.modules.live.popovers

open class SCPopoverRequestMessageData(
    val messageType: Int,
    var mPublicMessageAllowed:Boolean//是否允许学生发消息
):SCPopoverRequestData()
