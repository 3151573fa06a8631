/*
 * Mutable holder of axis settings: segment counts on each side of a center point, pixels per
 * segment, and meshed and marked flags.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

class SCCoordinatesModel {
    var mCountOfSegmentsLeft = 0
    var mCountOfSegmentsRight = 0
    var mCountOfSegmentsTop = 0
    var mCountOfSegmentsBottom = 0
    var mNumOfPixelInOneSegment = 0
    var mAxisCenter = SCPointWF(0F, 0F)

    var mMeshed: Boolean = false
    var mMarked: Boolean = false

}
