package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction

/**
 * One student's writing on its way to the teacher's board (SCStudentWritingManager): the drawing
 * actions received but not yet drawn, kept in index order, the last index drawn, and the counters
 * and times of the warnings about missing or off-screen writing.
 */
class SCStudentWritingBuffer {
    var mUserIDWithWritingBuffer: Long = 0
    var mLastWritingIndex: Int = 0
    var mArrayOfStudentWritingInstruction: ArrayList<SCDrawingAction> = ArrayList()
    var mCurrFailedTestingCount: Int = 0
    var mTimeStampOutOfBoardWarning: Long = 0
    var mTimeStampStudentWritingMissing: Long = 0
}
