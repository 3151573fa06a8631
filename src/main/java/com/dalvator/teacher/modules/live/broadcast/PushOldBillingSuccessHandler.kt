/*
 * Singleton callback run after historical teacher billing data is pushed: it ignores the returned
 * bean, logs, then calls SCLiveBillingManager.clean.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.billing.SCLiveBillingManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPushLiveStaticBean

object PushOldBillingSuccessHandler: (SCPushLiveStaticBean)->Unit {
    override fun invoke(pushLiveStaticBean: SCPushLiveStaticBean) {
        Logger.d("Live_Broadcast_activity 提交老师历史计费数据成功")
        SCLiveBillingManager.clean()
    }
}
