/*
 * Holds averaged transmit and receive network quality grades as floats.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCAvgNetworkQuality(
        var mAvgTxQuality: Float,
        var mAvgRxQuality: Float)
