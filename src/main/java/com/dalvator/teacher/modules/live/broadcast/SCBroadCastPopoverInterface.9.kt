package com.dalvator.teacher.modules.live.broadcast

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadCircularImg
import com.dalvator.common.extensions.toBitmap
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCPageControlLayout
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.liverecord.SCLiveSnapShotAnimaton
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.panels.fullscreenvideo.SCFullScreenVideoLayout
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.userlist.SCUserHeadImageRender
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

class SCBroadCastPopoverInterface(
    val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
    val mPropertyService: SCBroadCastPropertyService
): SCPopoverInterface, SCCameraStateInterface {

    var mFullScreenCameraPlayer: SCCameraPlayer? = null
    var mFullScreenImageRender: SCUserHeadImageRender? = null
    var mImageCameraProvider: SCCameraImageProvider? = null
    private var mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false
    private var mIsSwitchCamera = false

    // 1.7 其他
    // 1.7.1 切换镜头
    fun  switchCamera(){
        mIsSwitchCamera = true
        mFullScreenCameraPlayer?.switchCamera()
        mImageCameraProvider?.switchCamera {onCameraSwitchPosition(it)}
    }

    // 1.7.2 切换镜像
    fun openMirror(isOpen: Boolean){
        mFullScreenCameraPlayer?.controlMirror(isOpen)
         mImageCameraProvider?.controlMirror(isOpen)
    }
    // 1.7.3 停止摄像头全屏采集
    fun stopFullScreenCamera(){
        // The camera player and the image provider are stopped independently. Either one clears
        // the full-screen flag, which requires an ongoing course.
        if(mFullScreenCameraPlayer != null){
            mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false
            mFullScreenCameraPlayer?.stopPreview()
            mFullScreenCameraPlayer = null
            SCDataModelBean.mOngoingCourse!!.mTeacherVideoFullScreen = false
        }
        if(mImageCameraProvider != null){
            mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false
            mImageCameraProvider?.stopImageFlow()
            mImageCameraProvider = null
            SCDataModelBean.mOngoingCourse!!.mTeacherVideoFullScreen = false
        }
    }

    // 1.8 点击视频区域
    private fun clearFullScreenAnimation(animationDuration: Long = 700L){
        mMethodService.broadcastActivity.let {act->
            val buttonView = act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).switchCameraView
            val exitView = act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).exitView
            val journalButton = act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).mirrorCameraBtn
            mPropertyService.mAnimationManager.clearTranslationAnimationOnFullScreenVideo(
                buttonView,
                exitView,
                journalButton,
                animationDuration
            )
        }
    }
    fun onClickFullScreenView(){
        mMethodService.broadcastActivity.let {
            mPropertyService.mAnimationManager.hideMenuListAnimation()
            clearFullScreenAnimation()
        }
    }

    // 1.10 重启音视频采集
    fun enableLocalAudioAndVideo(){
      mMethodService.broadcastActivity.let {act->
          SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false
          // The teacher session is refreshed after each flag change and before the matching audio
          // or video enable call. The head image URL is cleared before video is unmuted.
          act.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
          mPropertyService.mRealTimeManager.enableLocalAudio(true)
        SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl = null
        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted = false
          act.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
          mPropertyService.mRealTimeManager.enableLocalVideo(true)
      }
    }
    // 1.11 老师视屏全屏(各种操作)
    fun setTeacherFullScreenVideo(){
        // A non-null player means full screen is already on. The exit path clears it only in the
        // relocation callback, so entering again is refused until that relocation has finished.
        if(mFullScreenCameraPlayer != null)
            return
        mMethodService.broadcastActivity.let {act ->
            val user = act.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
            // Full screen is refused while the choice question, onsite homework or take-picture
            // panel is open. Only the first matching toast is shown.
            if(mPropertyService.mChoiceQuestionLayout != null){
                act.toast("请先完成选择题")
                return
            }
            if(mPropertyService.mOnsiteHomeworkLayout != null){
                act.toast("请先完成拍照答题")
                return
            }
            if(mPropertyService.mTakePictureLayout != null){
                act.toast("请先关闭答题器")
                return
            }
            // Without a teacher layout nothing is changed and no state is flipped.
            user?.let {userLayout ->
                //全屏前暂停渲染
                mPropertyService.mCameraView.pausePreview()

                //老师下台
                letTeacherOffStage()

                //学生下台
                mMethodService.letAllStudentOffStage()
                mMethodService.saveAndRevokeWriting(0)
                SCDataModelBean.mOngoingCourse!!.mTeacherVideoFullScreen = true

                // The full-screen layout is shown 50 ms later on the main thread, after the stage
                // changes and the course flag above.
                Handler(Looper.getMainLooper()).postDelayed({
                    // 显示全屏视频区域
                    mPropertyService.mAnimationManager.hideMenuListAnimation()
                    act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).beVisible()
                },50L)
            }
        }
    }

    // 1.12 退出老师全屏幕视屏
    fun setTeacherExitFullScreenVideo(){
        mMethodService.broadcastActivity.let {act ->
            val user = act.findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
            if(SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() == true){
                val cameraPlayer = mImageCameraProvider
                // Exit does nothing while there is no image provider or while mIsSwitchCamera is
                // set.
                if(cameraPlayer == null || mIsSwitchCamera){
                    return
                }
                mIsNeedRestartLiveCameraAfterExitFullScreenCamera = true
                cameraPlayer.stopImageFlow()
                mMethodService.restoreWritingRight()
                user?.let {userLayout ->
                    SCDataModelBean.mOngoingCourse!!.let {
                        it.mTeacherVideoFullScreen = false
                        it.mFastPushCourseInfo++
                        if(!act.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize){
                            act.mUserListInterface.moveStudentListToUserList()
                        }
                        // mFullScreenImageRender must be non-null here. The provider and the
                        // render are cleared only once the relocation completes.
                        act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).relocatedCameraImagePlayer(false,mFullScreenImageRender!!,userLayout,true) {
                            mImageCameraProvider = null
                            mFullScreenImageRender = null
                        }
                    }
                }
            }else{
                val cameraPlayer = mFullScreenCameraPlayer
                // Same guard as the image branch: no player, or mIsSwitchCamera set, means no
                // exit.
                if(cameraPlayer == null || mIsSwitchCamera){
                    return
                }
                mIsNeedRestartLiveCameraAfterExitFullScreenCamera = true
                cameraPlayer.stopPreview()
                // 结束全屏老师发命令
                mMethodService.restoreWritingRight()
                user?.let {userLayout ->
                    SCDataModelBean.mOngoingCourse!!.let {
                        it.mTeacherVideoFullScreen = false
                        it.mFastPushCourseInfo++
                        //重置视频编码配置
                        mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(0)
                        if(!act.findViewById<SCUserListLayout>(R.id.userListLayout).mIsMinimize){
                            act.mUserListInterface.moveStudentListToUserList()
                        }
                        // The player is cleared only after the relocation completes, which keeps
                        // the guard in setTeacherFullScreenVideo active until then.
                        act.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).relocatedCameraPlayer(false,mFullScreenCameraPlayer!!,userLayout,true) {
                            mFullScreenCameraPlayer = null
                        }
                    }
                }
            }
            // The UI restore below runs for both branches, even when the teacher layout is null,
            // but not after the early returns. It uses a 10 ms clear instead of the default 700
            // ms.
            clearFullScreenAnimation(10L)
            act.findViewById<SCPageControlLayout>(R.id.pageControlLayout).beVisible()
            mPropertyService.mAnimationManager.showMenuList()
            act.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).needCalcRect(1)
            act.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.showAllVideoIfNeeded()
        }
    }

    // 1.13 截屏
    private fun snapshotDrawLayout(){
        mMethodService.broadcastActivity.let {act ->
            val ctx: Context = act
            val  animaton = SCLiveSnapShotAnimaton(ctx)
            var bitmap: Bitmap = act.findViewById<SCDrawLayout>(R.id.drawingLayout).snapshot
            val dHeight = bitmap.height
            var dWidth = bitmap.width
            val maxSize = act.findViewById<SCDrawLayout>(R.id.drawingLayout).drawVisibleSize
            // An empty snapshot stops here with a toast, so no animation runs and nothing is
            // saved.
            if(dWidth <= 0 || dHeight <= 0){
                act.toast("抱歉，截图失败了")
                return
            }else{
                // Only the width is cropped, to the visible drawing width, and only when that
                // width is known (> 0). For example, a 2000-wide snapshot with a visible width of
                // 1600 is cut to 1600 × its original height.
                if(maxSize.width > 0){
                    if(dWidth > maxSize.width){
                        bitmap = Bitmap.createBitmap(bitmap,0,0,maxSize.width,bitmap.height)
                        dWidth = maxSize.width
                    }
                }
            }
            val footerHeight = DisplayUtils.dp2px(ctx,72F)
            val footerView = LayoutInflater.from(ctx).inflate(R.layout.view_screen_snapshot_footer,null)
            val params = RelativeLayout.LayoutParams(bitmap.width,footerHeight)
            footerView.layoutParams = params
            val teacherNameTV = footerView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.teacherNameTV)
            val contactTV = footerView.findViewById<TextView>(R.id.contactInformationTV)
            val userImage = footerView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.userIconImageView)
            val teacherIdTV = footerView.findViewById<TextView>(R.id.teacherIdTV)
            teacherNameTV.text = LoginManager.userName
            teacherIdTV.text = "(老师ID：${LoginManager.userId})"
            // Falls back to the phone number when no contact text is set (null or empty).
            if(LoginManager.userContacts.isNullOrEmpty()){
                contactTV.text = "联系方式：${LoginManager.phoneNumber}"
            }else{
                contactTV.text = "联系方式：${LoginManager.userContacts}"
            }
            var finalFooterBitmap: Bitmap? = null

            // 把截图和底部信息栏拼在一起保存到相册
            val function: () -> Unit = {
                finalFooterBitmap?.let { footer ->
                    val result = Bitmap.createBitmap(dWidth, dHeight + footerHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(result)
                    canvas.drawBitmap(bitmap, 0F, 0F, null)
                    canvas.drawBitmap(footer, 0F, dHeight.toFloat(), null)
                    MediaStore.Images.Media.insertImage(act.contentResolver, result, null, null)
                }
            }
            // The save needs both the footer bitmap and the finished snapshot animation. Each side
            // sets its own flag and calls function() only if the other flag is already set, so
            // whichever finishes second saves the image, and it is saved once.
            var isImageRenderFinish = false
            var isAnimationFinish = false
            val userImageUrl = LoginManager.userImageUrl
            // With no avatar URL the footer is rendered at once. Otherwise it is rendered only in
            // the image-load callback, so the avatar appears in the footer.
            if(userImageUrl.isNullOrEmpty()){
                val image = footerView.toBitmap(bitmap.width,footerHeight)
                finalFooterBitmap = image
                isImageRenderFinish = true
                if(isAnimationFinish){
                    function()
                }
            }else{
                userImage.loadCircularImg(userImageUrl) {
                    finalFooterBitmap = footerView.toBitmap(bitmap.width, footerHeight)
                    isImageRenderFinish = true
                    if(isAnimationFinish){
                        function()
                    }
                }
            }
            // 截图动画结束后，底部信息栏也已生成时再保存
            val handler: () -> Unit = {
                isAnimationFinish = true
                if(isImageRenderFinish){
                    function()
                }
            }
            animaton.doASnapShotAnimation(
                act.findViewById<RelativeLayout>(R.id.mTopContainerView),
                act.findViewById<RelativeLayout>(R.id.mTopContainerView).width,
                act.findViewById<RelativeLayout>(R.id.mTopContainerView).height,
                act.findViewById<SCMenuListLayout>(R.id.menuListLayout).classRoomToolsView,
                bitmap,
                handler
            )
        }
    }
}
