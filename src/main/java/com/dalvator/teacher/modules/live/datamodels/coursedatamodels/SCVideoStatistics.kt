/*
 * A plain holder for one sample of received video metrics; as a data class, its equality and copy
 * cover all ten fields.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCVideoStatistics(
    var mTimeStampRecord: Long,
    var mWidth: Int,
    var mHeight: Int,
    var mReceivedBitRate: Int,
    var mDecodedOutputFps: Int,
    var mRendererOutputFps: Int,
    var mPacketLossRate: Int,
    var mRxStreamRate: Int,
    var mFrozenRate: Int,
    var mTotalFrozenTime: Int
)
