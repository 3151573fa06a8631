/*
 * Plays audio materials on the broadcast screen. openAudio gets the first file of an audio
 * material into a local cache, downloading it behind a progress dialog if it is missing. It then
 * builds or reuses the audio player layout held in mPropertyService, attaches it to the canvas
 * container and registers this object as the layout's listener. The player then calls the
 * overrides, which update the desktop status text and the shared SCDataModelBean.mOngoingCourse
 * state. onStartPlay saves and silences free speaking and the video-room participants' audio,
 * while onStopPlay restores them, detaches and drops the layout, and re-mutes the teacher if
 * needed.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.SCCourseVideoDownloadHelper
import com.dalvator.teacher.modules.live.communications.TaskCallbackDownloadListener
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCLiveAudioPlayerLayout
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCLivePlayerViewInterface
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import java.io.File

/**
 * Views are looked up through mMethodService.broadcastActivity on every call, while the player
 * layout reference lives in mPropertyService rather than here, so its null state is what openAudio
 * checks before starting.
 */
class SCBroadCastLiveAudioPlayerViewInterface(
        private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService, val mPropertyService: SCBroadCastPropertyService) : SCLivePlayerViewInterface
{
    // Free-speaking flag saved by onStartPlay and written back by onStopPlay; it starts true, so a
    // stop without a prior start turns free speaking on.
    private var mFreeAudioBeforePlay = true

    override fun minimizeClickPlay()
    {
        // Re-attaches the held layout after minimizing; the !! requires that a layout already
        // exists, and the index check keeps it from being added twice.
        mMethodService.broadcastActivity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).run{
            if (indexOfChild(mPropertyService.mAudioPlayLayout!!) == -1)
            {
                addView(mPropertyService.mAudioPlayLayout)
            }
        }


        // Saves the teacher's mute flag before unmuting, unless a running playback already saved
        // it, so onStopPlay can mute again only if the teacher was muted before.
        if (SCDataModelBean.mOngoingCourse!!.mTeacherIsPlayingAudio == 0)
        {
            SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo = SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted
        }

        SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false

    }

    override fun minimizeClickStop()
    {

    }

    // Detaches the layout but keeps its reference in mPropertyService, so minimizeClickPlay can
    // put the same player back.
    override fun onMinimizePlay(duration: Int, playTime: Int, previewUrl: String)
    {
        mMethodService.broadcastActivity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).run{
            if (indexOfChild(mPropertyService.mAudioPlayLayout!!) != -1)
            {
                removeView(mPropertyService.mAudioPlayLayout)
            }
        }

        if (mPropertyService.mAudioPlayLayout != null)
        {
            mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()


            mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).showAudioControlButton()

        }
    }


    override fun onPausePlay()
    {
        // Only the desktop status text changes on pause; course state and participant audio stay
        // as onStartPlay left them.
        mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateAudioState(
                "暂停播放")

        Logger.d("暂停播放")
    }

    override fun onRestartPlay()
    {
        mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateAudioState(
                "播放中")

        Logger.d("重新播放")

    }

    override fun onPlayComplete()
    {
        mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateAudioState(
                "播放完成")

        Logger.d("播放完成")

    }

    override fun onStartPlay()
    {
        mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).updateAudioState(
                "播放中")


        Logger.d("开始播放")

        Logger.d("========== onStartPlay ")

        // Saved before the flag is cleared below; reversing the order would save false, and
        // onStopPlay would then never restore free speaking.
        mFreeAudioBeforePlay = SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass

        //自由讲话时要都silent掉
        SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = false
        // A null course or list, or an empty list, gives 0 and skips the loop; a count above 0
        // guarantees the list the !! below needs.
        val studentsOnCamera = SCDataModelBean.mOngoingCourse?.participants?.size?:0
        if (studentsOnCamera > 0)
        {
            SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                if (it.mSelectedToVideoRoom)
                {
                    // Records for each participant whether mAudioState equals 2, so onStopPlay can
                    // restore that into mShouldAudioOn.
                    it.mAudioStateBeforePlay= (it.mAudioState == 2).switch(true, false)
                    it.mShouldAudioOn=false
                }
            }
        }

        // A value of 1 stops minimizeClickPlay from overwriting the saved teacher mute flag while
        // this playback runs; the counter is bumped on every start and stop.
        SCDataModelBean.mOngoingCourse!!.mTeacherIsPlayingAudio = 1
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
    }

    override fun onStopPlay()
    {
        mMethodService.broadcastActivity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).run{
            if (indexOfChild(mPropertyService.mAudioPlayLayout!!) != -1)
            {
                removeView(mPropertyService.mAudioPlayLayout)
            }
        }

        // Clearing the reference lets openAudio start a new audio later, since it refuses while a
        // layout is held.
        mPropertyService.mAudioPlayLayout = null

        mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()

        //恢复现场
        if (SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo)
        {
            SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = true
            mPropertyService.mRealTimeManager.enableLocalAudio(false)
        }

        SCDataModelBean.mOngoingCourse!!.mFreeSpeakingInClass = mFreeAudioBeforePlay

        val studentsOnCamera = SCDataModelBean.mOngoingCourse?.participants?.size?:0
        if (studentsOnCamera > 0)
        {
            SCDataModelBean.mOngoingCourse!!.participants!!.forEach {
                if (it.mSelectedToVideoRoom)
                {
                    // Example: a participant saved as false whose audio was switched on during
                    // playback keeps it on, because the saved value becomes true; a participant
                    // saved as true and still off is switched back on.
                    if (it.mShouldAudioOn)it.mAudioStateBeforePlay=it.mShouldAudioOn
                    it.mShouldAudioOn=it.mAudioStateBeforePlay
                }
            }
        }
        SCDataModelBean.mOngoingCourse!!.mTeacherIsPlayingAudio = 0
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++

        mMethodService.broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()
    }

    // Starts playback of an audio material. If a video player or an audio layout already exists,
    // it shows a dialog and returns; for a bean that is not an audio file, it does nothing.
    fun openAudio(bean: MaterialDetailBean)
    {
        if (mPropertyService.mLivePlayerView != null)
        {
            SingleButtonDialog(mMethodService.broadcastActivity, "", "当前有正在播放的视频，请关闭后重试")
            return
        }

        if (mPropertyService.mAudioPlayLayout != null)
        {
            SingleButtonDialog(mMethodService.broadcastActivity, "", "当前有正在播放的音频，请关闭后重试")
            return
        }

        if (bean.isAudioFile()) {
            var audioUrl: String = ""
            var previewUrl: String? = null
            // Runs with the local path once the file exists. It reuses or creates the layout and
            // registers this object as listener, attaches the layout and loads the file. It then
            // saves the previous mute flag for onStopPlay before unmuting the teacher and enabling
            // local audio.
            val playRunnable = { localPath: String ->
                if (mPropertyService.mAudioPlayLayout == null) {
                    mPropertyService.mAudioPlayLayout = SCLiveAudioPlayerLayout(mMethodService.broadcastActivity)
                    mPropertyService.mAudioPlayLayout?.setLivePlayerListener(this)
                }
                mMethodService.broadcastActivity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).run{
                    if (indexOfChild(mPropertyService.mAudioPlayLayout!!) == -1)
                    {
                        addView(mPropertyService.mAudioPlayLayout)
                    }
                }

                mPropertyService.mAudioPlayLayout?.setRealTimeManager(mPropertyService.mRealTimeManager)
                mPropertyService.mAudioPlayLayout?.setPreviewImageUrl(previewUrl)
                mPropertyService.mAudioPlayLayout?.replaceWithVideoPath(localPath)
                mPropertyService.mAudioPlayLayout?.setFileName(bean.fileItems?.firstOrNull()?.fileName)
                SCDataModelBean.mOngoingCourse!!.mTeacherAudioMutedBeforePlayVideo = SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted
                SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted = false
                mPropertyService.mRealTimeManager.enableLocalAudio(true)

                mMethodService.broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateTeacherVideoSession()


            }

            // The cache name combines materialId and rawMaterialId, for example ids 12 and 34 give
            // 12_34.mp3 in the live play directory, so a file downloaded earlier skips the
            // network.
            val playHandler = {
                val savePath = FileUtils.getLiveVideoPlayDir("video")
                val fileName = "${bean.materialId}_${bean.rawMaterialId}.mp3"
                val file = File(savePath, fileName)

                if (!file.exists()) {
                    val progressBar = HorizontalProgressDialog(mMethodService.broadcastActivity, "正在下载...", cancelable = false)
                    // Each callback posts its dialog and playback work to the main looper, keeping
                    // view changes on the UI thread.
                    DownloadTask.enqueue(arrayOf(SCCourseVideoDownloadHelper.createDownloadTask(audioUrl, mPropertyService.mCourseId, savePath, fileName)
                    ), TaskCallbackDownloadListener(
                            startCallBack = {
                                Logger.d("SCLiveBroadCastActivity : down load video start == $audioUrl")
                                progressBar.show()
                            },

                            completedCallBack = { _ ->
                                Handler(Looper.getMainLooper()).post {
                                    progressBar.dismiss()
                                    playRunnable(file.path)
                                }
                            }
                            , errorCallBack = {
                        Handler(Looper.getMainLooper()).post {
                            progressBar.dismiss()
                            // Deleting the failed file keeps the existence check from treating a
                            // partial download as cached on the next attempt.
                            file.delete()
                            Logger.d("SCLiveBroadCastActivity : down load video error ==  $audioUrl")
                        }
                    }
                            , progressCallback = { currentOffset: Long, totalLength: Long ->
                        Handler(Looper.getMainLooper()).post {
                            // Converts bytes to a percentage, for example 512 of 2048 gives 0.25 *
                            // 100 = 25.
                            progressBar.setProgress((currentOffset * 1.0 / totalLength * 100).toInt())
                        }
                    }));
                } else {
                    playRunnable(file.path)
                }
            }

            // Only the first file item is used; audioUrl and previewUrl are captured by the
            // lambdas above, so they must be assigned before playHandler runs.
            bean.fileItems?.first()?.apply {
                audioUrl = fileUrl!!
                previewUrl = attribute?.previewImage?.fileUrl
                playHandler()
            }
        }
    }

}
