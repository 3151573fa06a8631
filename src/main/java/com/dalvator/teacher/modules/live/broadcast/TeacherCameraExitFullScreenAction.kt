/*
 * Restores the normal teacher camera when full screen ends. Draw-complete listeners move back to
 * the camera view, the full-screen player is released, and the mute flag and profile image are
 * resynced from the live config. When video is muted, the user list is refreshed, local video is
 * disabled and a delayed task refreshes the record layout.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper

import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer

internal class TeacherCameraExitFullScreenAction(private val popover: SCBroadCastPopoverInterface,
                                                                         val activity: SCLiveBroadCastActivity
) : () -> Unit{
    override fun invoke() {
        //恢复原来的摄像头
        if(popover.mFullScreenCameraPlayer?.getOnDrawCompleteListener()?.getListeners()!=null){
            popover.mFullScreenCameraPlayer?.getOnDrawCompleteListener()?.getListeners()?.forEach {
                // Listeners whose target is an SCCameraPlayer are skipped; every other listener is
                // re-added to mCameraView.
                if (it.get() is SCCameraPlayer) {

                } else {
                    popover.mPropertyService.mCameraView.addOnDrawCompleteListener(it)
                }
            }
        }
        popover.mFullScreenCameraPlayer=null

        if(LiveConfig.getLiveConfig()!=null){
            // These !! calls throw if no course is ongoing; without a config, the existing mute
            // flag decides the branch below.
            SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted=!LiveConfig.getLiveConfig()!!.isCameraOn()
            SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl=LiveConfig.getLiveConfig()!!.live_profile
        }
        //该情况下，是老师关闭摄像头，老师退出全屏时，需要去更新用户列表界面
        if(SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted){
            //更新全屏时，用户列表的视频
            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
            popover.mPropertyService.mRealTimeManager.enableLocalVideo(false)
            //延迟1500ms更新老师大图片
            val task=  TeacherCameraExitFullScreenTask(this)
            val handler= Handler(Looper.getMainLooper())
            handler.postDelayed(task,1500)
        }

    }
}
