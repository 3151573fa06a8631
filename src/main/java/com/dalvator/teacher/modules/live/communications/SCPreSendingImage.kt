/*
 * An image queued for sending. It passes its URL, format, flags and size to the base bean and adds
 * an optional list of accompanying video entries, null by default.
 */
package com.dalvator.teacher.modules.live.communications

open class SCPreSendingImage(serverUrl: String,
                             imageFormat: Int,
                             isForImmediateSend: Boolean = false,
                             isForceSend: Boolean = false,
                             fileSize: Long = 0L,
                             var extraFileList: List<SCPreSendingPPTVideo>? = null) : SCPreSendingBaseBean(serverUrl, imageFormat, isForImmediateSend,isForceSend,fileSize)
