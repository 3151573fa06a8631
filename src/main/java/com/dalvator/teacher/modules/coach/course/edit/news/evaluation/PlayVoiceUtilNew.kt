/*
 * Plays one local audio file at a time with a MediaPlayer and reports start and stop through
 * optional callbacks. playOrStop is the entry point: it toggles the current file, or stops the old
 * file and starts the new one. isPlaying, mLocalVoicePath and mediaPlayer are the state these
 * methods share.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

import android.app.Activity
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.dalvator.common.utils.Logger
import java.io.File

/**
 * 音频播放工具
 * */
class PlayVoiceUtilNew(
    val mActivity: Activity,
    val mOnStartPlayListener: ((voiceLocalUrl: String) -> Unit)? = null,
    val mOnStopPlayListener: ((voiceLocalUrl: String) -> Unit)? = null
) {

    private var isPlaying: Boolean = false
    private var mLocalVoicePath: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private fun playVoice() {
        // A missing file returns silently, with no callback and no change to isPlaying; the path
        // must already be set, which playOrStop does.
        if (!File(mLocalVoicePath!!).exists()) return
        mediaPlayer = MediaPlayer()
        try {
            // It is set before prepare so that the catch block can reset it if setup throws.
            isPlaying = true
            mediaPlayer?.apply {
                setDataSource(mLocalVoicePath)
                prepare()
                start()
                mOnStartPlayListener?.invoke(mLocalVoicePath ?: "")//开始播放 回调 更新UI
                // Completion goes through the normal stop path, which fires the stop callback and
                // releases the player.
                setOnCompletionListener {
                    if (mActivity.isFinishing) return@setOnCompletionListener
                    stopPlayVoice()
                }
                // Returning false makes MediaPlayer also call the completion listener after this
                // error handler.
                setOnErrorListener { mp, _, _ ->
                    if (!mActivity.isFinishing)
                        mOnStopPlayListener?.invoke(mLocalVoicePath ?: "")//停止播放 或者出现异常的情况
                    try {
                        mp.release()
                    } catch (e: Exception) {
                    }
                    false
                }
            }
        } catch (e: Exception) {
            // If setDataSource, prepare or start throws, the state is undone and stop is reported
            // so the UI leaves its playing state.
            isPlaying = false
            try {
                mediaPlayer?.release()
            } catch (e: Exception) {
            }
            mediaPlayer = null
            if (mActivity.isFinishing) return
            mOnStopPlayListener?.invoke(mLocalVoicePath ?: "")
            Logger.d("音频播放异常")
            e.printStackTrace()
        }
    }

    private fun stopPlayVoice() {
        // The stop callback fires before the player stops and is skipped for a closing activity,
        // but the state is still reset.
        if (!mActivity.isDestroyed && !mActivity.isFinishing) {
            mOnStopPlayListener?.invoke(mLocalVoicePath ?: "")//停止播放 回调 更新UI
        }
        isPlaying = false
        mediaPlayer?.apply {
            try {
                stop()
                release()
                // mediaPlayer is cleared only if both stop and release succeed.
                mediaPlayer = null
            }catch (e:Exception){
                Logger.d("停止播放异常 e="+e.message)
            }


        }
    }

    fun stopPlayIfPlayingCurrentFile(voiceLocalUrl: String) {
        if (voiceLocalUrl == mLocalVoicePath) {
            stopPlay()
        }
    }

    fun stopPlay() {
        Logger.d("stopPlay isPlaying=" + isPlaying)
        if (isPlaying) {
            stopPlayVoice()
        }
    }

    /**
     * 播放或停止按钮事件
     * */
    fun playOrStop(voiceLocalUrl: String) {
        // The first call adopts the given path, so the first tap takes the same-file branch and
        // starts playback.
        if (mLocalVoicePath.isNullOrEmpty())
            mLocalVoicePath = voiceLocalUrl
        if (voiceLocalUrl == mLocalVoicePath) {
            if (isPlaying)
                stopPlayVoice()//停止这个文件的播放
            else
                playVoice()
        } else {
            if (isPlaying) {
                stopPlayVoice()//停止上一个文件的播放
                mLocalVoicePath = voiceLocalUrl
                // The path switches first, so the delayed playVoice reads the new file, 100 ms
                // after the old one stops.
                Handler(Looper.getMainLooper()).postDelayed(
                    { playVoice() }, 100
                )
            } else {
                mLocalVoicePath = voiceLocalUrl
                playVoice()
            }
        }
    }

}
