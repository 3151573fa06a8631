/*
 * Runs the teacher's in-class video playback alongside the live broadcast: it opens a video
 * material, downloads it if it is not cached, and shows it in a full player that can shrink into a
 * floating view and grow back. Each of these changes flips the camera's own push, the encoder
 * configuration, local audio and video, and sends a teacher-video-mode control action. Shared
 * state is the property service's mLivePlayerView and the course singleton
 * SCDataModelBean.mOngoingCourse. When play starts, its teacher-mute, free-speaking and
 * per-participant audio flags are saved and silenced, and they are restored on minimize or stop.
 * Calls run openVideo, then onStartPlay, then onMinimizePlay and minimizeClickPlay taking turns,
 * and end with onStopPlay or minimizeClickStop.
 */
package com.dalvator.teacher.modules.live.broadcast

import kotlinx.android.synthetic.main.activity_live_broadcast.*
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.util.MediaCodecUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.SCCourseVideoDownloadHelper
import com.dalvator.teacher.modules.live.communications.TaskCallbackDownloadListener
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlTeacherVideoMode
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCLivePlayerLayout
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCLivePlayerViewInterface
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCMinimizeLivePlayerView
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import java.io.File
import java.lang.ref.WeakReference

/**
 * Receives the player's listener callbacks and owns the floating minimized view; the full player
 * itself lives in mPropertyService so other code can see it.
 */
class SCBroadCastLivePlayerViewInterface(
    private val mMethodService:SCLiveBroadCastActivity.SCBroadCastMethodService,
    private val mPropertyService:SCBroadCastPropertyService
) : SCLivePlayerViewInterface {

    /**
     * Set only by onMinimizePlay, and cleared by minimizeClickPlay and minimizeClickStop.
     */
    private var mCurMinimizePlayView:SCMinimizeLivePlayerView? = null

    /**
     * Camera frames may go out when no full player exists or when the player is minimized; with a
     * full-size player on screen and no floating view this returns false.
     */
    fun canPushCameraData():Boolean{
        return mPropertyService.mLivePlayerView == null || mCurMinimizePlayView != null
    }

    /**
     * Holds mFreeSpeakingInClass as it was when play started or resumed, so onMinimizePlay and
     * onStopPlay can write it back; it starts as true.
     */
    private var mFreeAudioBeforePlay = true
    /**
     * Turns the floating view back into the full player. The full player was only detached by
     * onMinimizePlay, never cleared, so it can be re-added and resumed.
     */
    override fun minimizeClickPlay() {
        val broadCastActivity = mMethodService.broadcastActivity
        if ( mCurMinimizePlayView != null ){
            // Checking indexOfChild first keeps removeView from acting on a view that is not in
            // the container.
            if ( broadCastActivity.mTopContainerView.indexOfChild(mCurMinimizePlayView!!) != -1 ){
                broadCastActivity.mTopContainerView.removeView(mCurMinimizePlayView)
            }
        }
        mCurMinimizePlayView = null
        // mLivePlayerView must still be set here; the !! throws if minimizeClickStop or onStopPlay
        // already cleared it.
        if ( broadCastActivity.mTopContainerView.indexOfChild(mPropertyService.mLivePlayerView!!) == -1 ){
            broadCastActivity.mTopContainerView.addView(mPropertyService.mLivePlayerView)
        }
        // With the teacher camera unmuted the player registers as a draw listener on the camera
        // view and shows the camera preview; with it muted the listener is removed and the preview
        // switched off.
        if (!SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted){
            mPropertyService.mCameraView.addOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
            mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(true)
        }else{
            mPropertyService.mCameraView.removeOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
            mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(false)
        }
        // The camera view stops its own push while the player is up; onMinimizePlay and onStopPlay
        // turn it back on when the camera is not muted, and set the encoder back to 0 from 2.
        mPropertyService.mCameraView.setIsNeedPushToAgora(false)
        mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(2)
        mPropertyService.mRealTimeManager.enableLocalVideo(true)
        // The teacher's voice mute is saved before being forced off; onMinimizePlay and onStopPlay
        // read this saved value to decide whether to mute again.
        SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo = SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted
        SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false

        mPropertyService.mRealTimeManager.enableLocalAudio(true)
        mPropertyService.mLivePlayerView?.resumePlay()
        // Writing is saved and revoked with argument 9 for the length of playback;
        // restoreWritingRight in onMinimizePlay and onStopPlay hands it back.
        broadCastActivity.mDrawingDataSource.saveAndRevokeWriting(9)
        // Mode 1 is sent when playback is shown full size, and mode 0 when it is minimized or
        // stopped.
        val controlAction = SCControlTeacherVideoMode()
        controlAction.mMode = 1
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)
        broadCastActivity.userListLayout.mUserListManager.updateTeacherVideoSession()

        // Free speaking is saved, then turned off for the class while the video plays.
        mFreeAudioBeforePlay = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
        SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = false
        // participants may be null; a count of 0 skips the loop and leaves nothing to restore
        // later.
        val participantCount = SCDataModelBean.mOngoingCourse?.participants?.size ?: 0
        if ( participantCount > 0){
            SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                if (it.mSelectedToVideoRoom){
                    // Remembers whether the participant's audio state was 2, then silences them;
                    // for example, state 2 gives mAudioStateBeforePlay true and mShouldAudioOn
                    // false.
                    val shouldAudioOn = if (it.mAudioState == 2){
                        true
                    }else{
                        false
                    }
                    it.mAudioStateBeforePlay = shouldAudioOn
                    it.mShouldAudioOn = false
                }
            }
        }

        // mFastPushCourseInfo is raised by one on every mode change made in this class.
        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMode = 1
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
    }

    /**
     * Ends playback from the floating view: it stops and drops the player, then removes the
     * floating view.
     */
    override fun minimizeClickStop() {
        val broadCastActivity = mMethodService.broadcastActivity
        mPropertyService.mLivePlayerView?.stopPlay()
        // Clearing the shared reference makes openVideo's "video already playing" check and
        // canPushCameraData treat the player as gone.
        mPropertyService.mLivePlayerView = null
        if ( mCurMinimizePlayView != null ){
            if ( broadCastActivity.mTopContainerView.indexOfChild(mCurMinimizePlayView!!) != -1 ){
                broadCastActivity.mTopContainerView.removeView(mCurMinimizePlayView)
            }
        }
        mCurMinimizePlayView = null
    }

    /**
     * Shrinks the player: the full view is detached but kept in mPropertyService, the broadcast
     * switches go back to their non-playing values, and a floating view is built from duration,
     * playTime and previewUrl.
     */
    override fun onMinimizePlay(duration: Int,playTime:Int,previewUrl: String) {
        val broadCastActivity = mMethodService.broadcastActivity
        mPropertyService.mCameraView.removeOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
        if ( broadCastActivity.mTopContainerView.indexOfChild(mPropertyService.mLivePlayerView!!) != -1 ){
            broadCastActivity.mTopContainerView.removeView(mPropertyService.mLivePlayerView)
        }
        if (!SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted){
            mPropertyService.mCameraView.setIsNeedPushToAgora(true)
        }else{
            mPropertyService.mRealTimeManager.enableLocalVideo(false)
        }
        // The teacher is muted again only if they were muted before playback started.
        if ( SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo ){
            SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = true
            mPropertyService.mRealTimeManager.enableLocalAudio(false)
        }
        mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(0)
        broadCastActivity.mDrawingDataSource.restoreWritingRight()
        val playerView = SCMinimizeLivePlayerView(broadCastActivity)
        playerView.init(this,duration,playTime,previewUrl?:"")
        // Measuring with UNSPECIFIED specs gives the floating view's natural width before it is
        // laid out, which the margin below needs.
        val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        playerView.measure(unspecifiedSpec, unspecifiedSpec)
        // The left margin puts the floating view just left of the menu; for example, a 1920
        // container, a 200 menu and a 400 view give a margin of 1320.
        playerView.setMarginLeft(broadCastActivity.mTopContainerView.width - broadCastActivity.menuListLayout.width - playerView.measuredWidth)
        playerView.setMarginTop(10)
        broadCastActivity.mTopContainerView.addView(playerView)
        mCurMinimizePlayView = playerView
        val controlAction = SCControlTeacherVideoMode()
        controlAction.mMode = 0
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)
        broadCastActivity.userListLayout.mUserListManager.updateTeacherVideoSession()

        SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = mFreeAudioBeforePlay
        val participantCount = SCDataModelBean.mOngoingCourse?.participants?.size ?: 0
        if ( participantCount > 0){
            SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                if (it.mSelectedToVideoRoom){
                    // If a participant's audio was switched on during playback, that becomes the
                    // remembered state; then the remembered state is applied. For example,
                    // before=false and should=true keeps true, and before=true and should=false
                    // gives true.
                    if ( it.mShouldAudioOn ){
                        it.mAudioStateBeforePlay = it.mShouldAudioOn
                    }
                    val shouldAudioOn = it.mAudioStateBeforePlay
                    it.mShouldAudioOn = shouldAudioOn
                }
            }
        }

        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMode = 0
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
    }

    /**
     * The player calls this when playback begins. It does the same course-state saving as
     * minimizeClickPlay, while the view and camera switches come from openVideo's playRunnable.
     */
    override fun onStartPlay() {
        val broadCastActivity = mMethodService.broadcastActivity
        Logger.d("========== onStartPlay ")
        broadCastActivity.mDrawingDataSource.saveAndRevokeWriting(9)
        val controlAction = SCControlTeacherVideoMode()
        controlAction.mMode = 1
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)

        mFreeAudioBeforePlay = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass
        SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = false
        val participantCount = SCDataModelBean.mOngoingCourse?.participants?.size ?: 0
        if ( participantCount > 0){
            SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                if (it.mSelectedToVideoRoom){
                    val shouldAudioOn = if (it.mAudioState == 2){
                        true
                    }else{
                        false
                    }
                    it.mAudioStateBeforePlay = shouldAudioOn
                    it.mShouldAudioOn = false
                }
            }
        }

        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMode = 1
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
    }

    /**
     * Stops fully: it removes the listener, detaches the player, restores the camera push, audio,
     * encoder, mode and participant audio, and finally refreshes the user list and hands writing
     * back.
     */
    override fun onStopPlay() {
        val broadCastActivity = mMethodService.broadcastActivity
        mPropertyService.mCameraView.removeOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
        if ( broadCastActivity.mTopContainerView.indexOfChild(mPropertyService.mLivePlayerView!!) != -1 ){
            broadCastActivity.mTopContainerView.removeView(mPropertyService.mLivePlayerView)
        }
        // The reference is cleared only after the two lines above, because both dereference it
        // with !!.
        mPropertyService.mLivePlayerView = null
        if (!SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted){
            mPropertyService.mCameraView.setIsNeedPushToAgora(true)
        }else{
            mPropertyService.mRealTimeManager.enableLocalVideo(false)
        }
        if ( SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo ){
            SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = true
            mPropertyService.mRealTimeManager.enableLocalAudio(false)
        }
        mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(0)

        val controlAction = SCControlTeacherVideoMode()
        controlAction.mMode = 0
        mPropertyService.mRealTimeManager.enqueueControlActionForSending(controlAction)

        SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = mFreeAudioBeforePlay
        val participantCount = SCDataModelBean.mOngoingCourse?.participants?.size ?: 0
        if ( participantCount > 0){
            SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                if (it.mSelectedToVideoRoom){
                    if ( it.mShouldAudioOn ){
                        it.mAudioStateBeforePlay = it.mShouldAudioOn
                    }
                    val shouldAudioOn = it.mAudioStateBeforePlay
                    it.mShouldAudioOn = shouldAudioOn
                }
            }
        }

        SCDataModelBean.mOngoingCourse!!.mTeacherVideoMode = 0
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++

        broadCastActivity.userListLayout.mUserListManager.updateTeacherVideoSession()
        broadCastActivity.mDrawingDataSource.restoreWritingRight()
    }

    /**
     * Pause, restart and complete need no broadcast changes, so these callbacks are empty.
     */
    override fun onPausePlay() {

    }

    override fun onRestartPlay() {
    }

    override fun onPlayComplete() {
    }

    /**
     * Checks four blocking conditions in order and shows a dialog for the first that holds, then
     * returns. Otherwise, for video or audio material, it plays the cached file or downloads it
     * first.
     */
    fun openVideo(bean: MaterialDetailBean) {
        val broadCastActivity = mMethodService.broadcastActivity
        var hasHint = false
        // hasHint gates each later check, so only one dialog appears even when several conditions
        // hold.
        if ( SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true ){
            hasHint = true
            SingleButtonDialog(broadCastActivity,"",
                "这是一堂极速课，暂时不能使用此视频。","我知道了")
        }
        if ( !hasHint && mPropertyService.mAudioPlayLayout != null ){
            hasHint = true
            SingleButtonDialog(broadCastActivity,"",
                "当前有正在播放的音频，请关闭后重试")
        }
        if ( !hasHint && mPropertyService.mLivePlayerView != null ){
            hasHint = true
            SingleButtonDialog(broadCastActivity,"",
                "当前有正在播放的视频，请关闭后重试")
        }
        // Recording blocks playback only when the MediaCodec encoder cannot be used.
        if ( !hasHint && mPropertyService.mIsRecording && !MediaCodecUtils.mCanUseMediaCodecEncoder){
            hasHint = true
            SingleButtonDialog(broadCastActivity,"",
                "设备限制，录制视频期间无法播放视频，请关闭录屏后重试")
        }
        if ( hasHint){
            return
        }
        // Materials that are neither video nor audio pass the checks and then do nothing.
        if (bean.isVideoOrAudio()) {
            var videoUrl = ""
            var previewUrl:String? = null
            var fileName = ""
            //播放回调
            val playRunnable = {str:String->
                if (mPropertyService.mLivePlayerView == null) {
                    // The player is created lazily with this object as its listener, so its start,
                    // stop and minimize callbacks come back here.
                    mPropertyService.mLivePlayerView =
                        SCLivePlayerLayout(broadCastActivity)
                    mPropertyService.mLivePlayerView?.setLivePlayerListener(this)
                }
                if ( broadCastActivity.mTopContainerView.indexOfChild(mPropertyService.mLivePlayerView!!) == -1 ){
                    broadCastActivity.mTopContainerView.addView(mPropertyService.mLivePlayerView)
                }
                mPropertyService.mLivePlayerView?.setRealTimeManager(mPropertyService.mRealTimeManager)
                mPropertyService.mLivePlayerView?.setPreviewImageUrl(previewUrl)
                mPropertyService.mLivePlayerView?.replaceWithVideoPath(str)

                if (!SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted){
                    // These are the same camera, encoder and audio switches that minimizeClickPlay
                    // makes.
                    mPropertyService.mCameraView.addOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
                    mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(true)
                }else{
                    mPropertyService.mCameraView.removeOnDrawCompleteListener(WeakReference(mPropertyService.mLivePlayerView!!))
                    mPropertyService.mLivePlayerView?.switchOnPreviewCameraOn(false)
                }
                mPropertyService.mCameraView.setIsNeedPushToAgora(false)
                mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(2)
                mPropertyService.mRealTimeManager.enableLocalVideo(true)
                SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo = SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted
                SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false

                mPropertyService.mRealTimeManager.enableLocalAudio(true)
                broadCastActivity.userListLayout.mUserListManager.updateTeacherVideoSession()
            }

            //下载或播放回调
            val playHandler = {
                val dirVideoPlay = FileUtils.getLiveVideoPlayDir("video")
                fileName = "${bean.materialId}_${bean.rawMaterialId}.mp4"
                //判断是否已经下载
                val videoFile = File(dirVideoPlay, fileName)
                if (!videoFile.exists()) {
                    //没有文件需要下载
                    val progressDialog = HorizontalProgressDialog(broadCastActivity,"正在下载...")
                    // The file name is materialId and rawMaterialId joined by an underscore (12
                    // and 34 give 12_34.mp4) in the "video" play directory. An existing file is
                    // played without downloading; otherwise one download task is enqueued.
                    DownloadTask.enqueue(
                        arrayOf(
                            SCCourseVideoDownloadHelper.createDownloadTask(
                                videoUrl,
                                mPropertyService.mCourseId,
                                dirVideoPlay,
                                fileName
                            )
                        ), TaskCallbackDownloadListener(
                            {
                                // The start callback shows the progress dialog.
                                Logger.d("SCLiveBroadCastActivity : down load video start == $videoUrl")
                                progressDialog.show()
                            },
                            {
                                //切换到主线程
                                Handler(Looper.getMainLooper()).post {
                                    // Completion and failure are posted to the main looper because
                                    // they dismiss the dialog and touch views.
                                    progressDialog.dismiss()
                                    playRunnable.invoke(videoFile.path)
                                }
                            },
                            {
                                Handler(Looper.getMainLooper()).post {
                                    progressDialog.dismiss()
                                    // Deleting the file after a failure means the next exists()
                                    // check will not treat a partial download as cached.
                                    videoFile.delete()
                                    //失败，下载失败
                                    Logger.d("SCLiveBroadCastActivity : down load video error ==  $videoUrl")
                                }
                            }
                        ) { currentOffset, totalLength ->
                            Handler(Looper.getMainLooper()).post {
                                // Progress is a whole percent; for example, 512 of 2048 bytes
                                // gives 25.
                                progressDialog.setProgress((currentOffset * 1.0 / totalLength * 100).toInt())
                            }
                        })
                } else {
                    // A cached file plays at once on the calling thread.
                    playRunnable.invoke(videoFile.path)
                }
            }

            //videoFileItem if
            bean.fileItems?.let {
                // Only the first file item is used, and its fileUrl must be non-null. When
                // fileItems is null, nothing is played.
                videoUrl = it.first().fileUrl!!
                previewUrl = it.first().attribute?.previewImage?.fileUrl
                playHandler.invoke()
            }
        }
    }

}

/**
 * These extension properties look the view up by id on every access.
 */
private val SCLiveBroadCastActivity.mTopContainerView: RelativeLayout
    get() = findViewById(R.id.mTopContainerView)

private val SCLiveBroadCastActivity.menuListLayout: SCMenuListLayout
    get() = findViewById(R.id.menuListLayout)

private val SCLiveBroadCastActivity.userListLayout: SCUserListLayout
    get() = findViewById(R.id.userListLayout)
