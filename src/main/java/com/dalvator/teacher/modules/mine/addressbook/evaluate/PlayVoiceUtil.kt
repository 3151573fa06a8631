/*
 * Plays one local audio file with MediaPlayer and switches three ImageViews between play and stop
 * images. setVoicePath must be called first to store the activity, the path and the views.
 * playOrStop then reads the isPlaying flag and either builds a new player or stops and releases
 * the current one. When playback ends, the same stop path runs, so the images reset and the player
 * is released.
 */
package com.dalvator.teacher.modules.mine.addressbook.evaluate

import android.app.Activity
import android.media.MediaPlayer
import android.widget.ImageView

import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R

import java.io.File

class PlayVoiceUtil {
    /**
     * A new player is created on each play and set to null after a successful stop and release.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var mActivity: Activity?=null
    private var voicePath: String?=null
    private var leftPlayGifImageView: ImageView?=null
    private var rightPlayGifImageView: ImageView?=null
    private var controlImageView: ImageView?=null

    /**
     * This flag is set before setDataSource, so a second playOrStop call stops playback instead of
     * starting another player.
     */
    private var isPlaying = false

    /**
     * 初始化配置
     */
    public fun setVoicePath(activity: Activity, voicePath:String, controlImageView: ImageView, leftGifImgView: ImageView, rightGifImageVIew: ImageView):PlayVoiceUtil
    {
        this.mActivity = activity
        this.voicePath = voicePath
        this.controlImageView = controlImageView
        this.leftPlayGifImageView = leftGifImgView
        this.rightPlayGifImageView = rightGifImageVIew
        // Returning this lets playOrStop be chained straight after configuration.
        return this
    }

    /**
     * 停止播放
     */
    private fun stopPlayVoice()
    {
        // Once the activity is finishing, the views are left untouched.
        if (mActivity!=null&&!mActivity!!.isFinishing) {
            controlImageView?.loadFromUrl(R.drawable.icon_voice_play)
            leftPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_stop)
            rightPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_stop)
        }

        // The flag is cleared before any release attempt, so the next toggle always tries to play.
        this.isPlaying = false
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer = null
            } catch (e: Exception) {
                Logger.d("停止播放异常 e=${e.message}")
            }
        }

    }

    /**
     * 播放音频
     */
    private fun playVoice() {
        val file = File(voicePath)
        // If the file is missing, the method returns silently, leaving the flag false and the
        // images unchanged.
        if (!file.exists())
            return

        mediaPlayer = MediaPlayer()
        try {
            this.isPlaying = true
            mediaPlayer!!.setDataSource(voicePath)
            // prepare is synchronous, so an unreadable source throws here into the catch below.
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            controlImageView?.loadFromUrl(R.drawable.icon_voice_stop)
            leftPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_anim)
            rightPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_anim)

            // When playback ends naturally, this listener resets the images and releases the
            // player, ready for the next play.
            mediaPlayer!!.setOnCompletionListener {
                stopPlayVoice()
            }
            mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                if (mActivity == null || mActivity!!.isFinishing) {
                    null
                }
                try {
                    mp.release()
                    controlImageView?.loadFromUrl(R.drawable.icon_voice_play)
                    leftPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_stop)
                    rightPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_stop)
                } catch (e: Exception) {
                    null
                }
                // Returning false marks the error as unhandled, so MediaPlayer then also invokes
                // the completion listener.
                false
            }
        } catch (e: Exception) {
            // A failure anywhere in the setup clears the flag, so the next playOrStop call retries
            // playback.
            this.isPlaying = false
            try {
                if (mActivity == null || mActivity!!.isFinishing) {
                    // If the activity is finishing, this return skips the release, the image reset
                    // and the log lines below.
                    return
                }
                mediaPlayer!!.release()
                controlImageView?.loadFromUrl(R.drawable.icon_voice_play)
                leftPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_stop)
                rightPlayGifImageView?.loadFromUrl(R.drawable.img_play_voice_stop)
            } catch (ex: Exception) {
            }

            Logger.d("音频播放异常")
            e.printStackTrace()
        }

    }

    /**
     * 播放音频或停止播放音频
     */
    public fun playOrStop()
    {
        // The flag alone decides the direction, so a toggle reverses whichever action happened
        // last.
        if (isPlaying) {
            stopPlayVoice()
        }else{
            playVoice()
        }
    }
}
