/*
 * Pairs a record timestamp with transmit and receive quality values.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCNetworkQuality(
        var mTimeStampRecord: Long,
        var mTxQuality: Int,
        var mRxQuality: Int
)
