/*
 * After student status is reported successfully, logs it and clears the ongoing course's locally
 * collected student status entries.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

object StudentStatusReportSuccess : () -> Unit {

    override fun invoke() {
        //成功后清除本地数据
        Logger.d("学生状态上报成功,清空本地数据")
        SCDataModelBean.mOngoingCourse!!.mStudentStatusCollector.clear()
    }
}
