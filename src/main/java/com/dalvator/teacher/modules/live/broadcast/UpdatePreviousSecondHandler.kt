/*
 * A function object that writes a nonzero second count into the ongoing course model;
 * mOngoingCourse must be non-null, or the !! throws.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

object UpdatePreviousSecondHandler : (Int)-> Unit{
    override fun invoke(second: Int) {
        //记录上一次的旋转秒数，0 不记录
        if (second != 0) {
            SCDataModelBean.mOngoingCourse!!.mPreviousRotateSeconds = second
        }
    }
}
