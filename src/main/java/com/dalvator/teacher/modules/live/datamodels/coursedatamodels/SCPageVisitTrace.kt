/*
 * Records, for one material page, its starting index and maximum index.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

data class SCPageVisitTrace(
        var mMaterialID: Long,
        var mPageNum: Int,
        var mStartingIndexInThisPage: Int,
        var mMaxIndexForThisPage: Int
)
