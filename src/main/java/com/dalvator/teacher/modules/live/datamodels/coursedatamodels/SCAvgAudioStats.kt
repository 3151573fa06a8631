/*
 * Holds averaged audio quality, network delay and jitter-buffer delay values.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCAvgAudioStats(
        var mAvgAudioQuality: Float,
        var mAvgNetworkDelay: Float,
        var mAvgJitterBufferDelay: Float)
