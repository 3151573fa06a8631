/*
 * Handles a successful upload of teacher data. It reports success to the billing manager even when
 * the activity is destroyed or finishing, and then returns. Otherwise it resets the retry counter
 * shared with the failure handler to 3, stores the returned balance on the ongoing course and,
 * given a response, refreshes the settings popover's time text.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.SingleImageDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.billing.SCLiveBillingManager
import com.dalvator.teacher.modules.live.billing.SCLiveConsumerRecordBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCPushLiveStaticBean

class SendToServerSuccessHandler(private val activity: SCLiveBroadCastActivity,
                                 private val teacherData: SCLiveConsumerRecordBean): (SCPushLiveStaticBean?) -> Unit {
    override fun invoke(bean: SCPushLiveStaticBean?) {
        SCLiveBillingManager.pushTeacherDataSuccess(teacherData)
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        activity.mSendToServerStudentDurationRetryTimes = 3
        // This runs before the null check, so a balance is written even when bean is null.
        SCDataModelBean.mOngoingCourse!!.mLBalance = bean?.lBalance.myToDouble(0.0)
        if (bean != null) {
            activity.mPropertyInfo.mLivePopoverManager.getClassroomSettingPopover()?.updateTimeAvailableText(SCDataModelBean.mOngoingCourse!!.checkCommDuration(true))
            val result = SCDataModelBean.mOngoingCourse!!.checkCommDuration()
            // The check's first value decides whether to warn, and its third is the dialog
            // message.
            if (result.first) {
                TwoButtonDialog(activity, "通讯费余额不足提醒", result.third, "继续上课", "立即充值", false, {
                    
                }, {
                    ClipboardUtils.copy51TeacherWXCode()
                    SingleImageDialog(activity).setImageRes(R.drawable.ic_recharge_teacher).setSingleButtonClickListener("确定"){}.show()
                }, 1)
            }
        }
    }
}
