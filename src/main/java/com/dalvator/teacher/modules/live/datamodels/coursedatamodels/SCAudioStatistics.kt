/*
 * Holds one timestamped audio-quality sample; as a data class, equality, hashing and copy come
 * from these ten mutable fields.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCAudioStatistics(
    var mTimeStampRecord: Long, var mQuality: Int, var mNetworkTransportDelay: Int,
    var mJitterBufferDelay: Int, var mAudioLossRate: Int, var mNumChannels: Int,
    var mReceivedSampleRate: Int, var mReceivedFrozenTime: Int, var mFrozenRate: Int,
    var mReceivedBitRate: Int
)
