/*
 * A plain mutable holder with no behaviour: it groups a saved image's drawn paths and background
 * elements with indices and flags, all starting empty, zero or false.
 */
package com.dalvator.teacher.modules.live.draws

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath

import java.util.ArrayList

class SCSavedImage {
    var mArrayOfPaths = ArrayList<SCPath>()
    var mArrayOfBackgroundElements = ArrayList<SCDrawingElement>()
    var mPrevInstructionIndex: Int = 0
    var mInstructionIndex: Int = 0
    var mMaterialID: Long = 0
    var mIsFirstImage = false
    var mIsLastImage = false
    var mPageNum: Int = 0
    var mTopOffsetIndex: Int = 0
}
