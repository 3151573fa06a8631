/*
 * Bundles a status code and a display string each for network, audio and video.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCNetworkStatsForPopover(
        var mNetworkStatus: Int,
        var mNetworkString: String,
        var mAudioStatus: Int,
        var mAudioString: String,
        var mVideoStatus: Int,
        var mVideoString: String
)
