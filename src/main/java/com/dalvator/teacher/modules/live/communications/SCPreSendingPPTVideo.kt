/*
 * A video queued for sending, linked to its parent image by URL, with an optional list of timeline
 * strings. Its format argument becomes the base bean's image format.
 */
package com.dalvator.teacher.modules.live.communications

open class SCPreSendingPPTVideo(val parentImageUrl: String,
                                serverUrl: String,
                                format: Int,
                                val timeLine: List<String>? = null,
                                isForImmediateSend: Boolean = false,
                                isForceSend: Boolean = false,
                                fileSize: Long = 0L) : SCPreSendingBaseBean(serverUrl, format, isForImmediateSend,isForceSend,fileSize)
