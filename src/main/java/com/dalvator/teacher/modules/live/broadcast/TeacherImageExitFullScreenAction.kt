/*
 * Ends image full-screen mode. The full-screen render and image provider are dropped, and the
 * teacher's mute flag and profile image are resynced from the live config. Then the muted path
 * refreshes the user list, disables local video and schedules a record-layout image update after
 * 1500 ms; otherwise the camera preview restarts.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper

import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

//观测老师是否关闭了摄像头
internal class TeacherImageExitFullScreenAction(private val popover: SCBroadCastPopoverInterface,
                                                                         val activity: SCLiveBroadCastActivity
) : () -> Unit{
    override fun invoke() {
        //恢复原来的摄像头
        popover.mFullScreenImageRender=null
        // Listeners are removed before the reference is dropped; the ?. call skips this when no
        // provider exists.
        popover.mImageCameraProvider?.removeAllListener()
        popover.mImageCameraProvider=null

        if(LiveConfig.getLiveConfig()!=null){
            SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted=!LiveConfig.getLiveConfig()!!.isCameraOn()
            SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl=LiveConfig.getLiveConfig()!!.live_profile
        }
        //该情况下，是老师关闭摄像头，老师退出全屏时，需要去更新用户列表界面
        if(SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted){
            //更新全屏时，用户列表的视频
            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
            popover.mPropertyService.mRealTimeManager.enableLocalVideo(false)
            //延迟1500ms更新老师大图片
            val task=  TeacherImageExitFullScreenTask(this)
            val handler= Handler(Looper.getMainLooper())
            handler.postDelayed(task,1500)
        }
        else{
            // With the camera on, only the preview is restarted and no delayed task is posted.
            popover.mPropertyService.mCameraView.startPreview()
        }
    }
}
