/*
 * Holds averaged decoded frame rate and received bit rate values.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCAvgVideoStats(
        var mAvgVideoFps:Float,
        var mAvgBitRate: Float) {
}
