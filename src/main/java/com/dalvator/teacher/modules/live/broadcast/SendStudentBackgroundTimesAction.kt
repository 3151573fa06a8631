/*
 * Singleton no-argument callback that clears mHashAllUsersVideoDuration on the ongoing course;
 * with no ongoing course or map, nothing happens.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

/**
 * 功能：学生在后台次数上报成功后需要将本地记录的用户在后台的次数数据清除
 */
object SendStudentBackgroundTimesAction : () -> Unit {
    override fun invoke() {
        Logger.d("学生退后台次数上报成功,清空本地数据")
        SCDataModelBean.mOngoingCourse?.mHashAllUsersVideoDuration?.clear()
    }
}
