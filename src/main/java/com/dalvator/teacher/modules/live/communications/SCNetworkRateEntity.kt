package com.dalvator.teacher.modules.live.communications

/**
 * Upload traffic of the media channel, in bytes: the total, and the parts spent on the big and the
 * small video stream.
 */
object SCNetworkRateEntity {
    var uplinkTotal: Long = 0
    var uplinkBigTotal: Long = 0
    var uplinkSmallTotal: Long = 0
}
