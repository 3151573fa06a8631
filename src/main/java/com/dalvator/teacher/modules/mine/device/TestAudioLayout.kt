/*
 * A custom view that plays a looping test sound as soon as it is built and lets the user start or
 * stop it from a control area. Each constructor inflates the layout, wires the click handler,
 * raises the music stream to half its maximum if it is lower, and starts playback. The isPlaying
 * flag is the shared state: the playback methods set it, the click toggle reads it, and a 400 ms
 * animation loop checks it to decide whether to keep cycling the speaker icons or reset them. The
 * hosting context must be a BaseActivity, and the owner calls stopPlay to end playback.
 */
package com.dalvator.teacher.modules.mine.device

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.infir.android.ktx.core.app.getDrawableFromRes
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity

class TestAudioLayout : RelativeLayout {
    /**
     * True from just before start until stopPlayVoice runs; the toggle and every animation tick
     * read it.
     */
    private var isPlaying = false
    /**
     * Counts animation ticks; its value modulo 3 picks which of the three speaker icons is shown.
     */
    private var mPlayAnimationNumber = 0
    /**
     * Non-null only between playVoice and stopPlayVoice, which releases the player and clears this
     * field.
     */
    private var mediaPlayer: MediaPlayer? = null

    private val mActivity: BaseActivity

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.view_device_setting_play_audio, this)
        // Throws ClassCastException if the view is created under any context that is not a
        // BaseActivity.
        mActivity = getContext() as BaseActivity
        initListener()

        val audioManager = mActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        Logger.d("currentVolume =${currentVolume}   maxVolume=$maxVolume")
        // Integer halving: with maxVolume 15 the target is 7, so a current level of 5 is raised to
        // 7, while a level of 7 or more is left alone; the volume is never lowered here.
        if (currentVolume < maxVolume / 2) {
            val changeVolume = maxVolume / 2
            Logger.d("changeVolume =${changeVolume}")
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                changeVolume,
                AudioManager.FLAG_PLAY_SOUND
            )
        }

        // Playback starts during construction, before the view is attached to a window.
        playOrStop()
    }

    /**
     * Used for XML inflation; repeats the same setup steps as the first constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.view_device_setting_play_audio, this)
        mActivity = getContext() as BaseActivity
        initListener()

        val audioManager = mActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        Logger.d("currentVolume =${currentVolume}   maxVolume=$maxVolume")
        if (currentVolume < maxVolume / 2) {
            val changeVolume = maxVolume / 2
            Logger.d("changeVolume =${changeVolume}")
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                changeVolume,
                AudioManager.FLAG_PLAY_SOUND
            )
        }

        playOrStop()

    }

    /**
     * Same setup again for callers that also pass a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.view_device_setting_play_audio, this)
        mActivity = getContext() as BaseActivity
        initListener()

        val audioManager = mActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        Logger.d("currentVolume =${currentVolume}   maxVolume=$maxVolume")
        if (currentVolume < maxVolume / 2) {
            val changeVolume = maxVolume / 2
            Logger.d("changeVolume =${changeVolume}")
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                changeVolume,
                AudioManager.FLAG_PLAY_SOUND
            )
        }

        playOrStop()
    }

    private fun initListener() {
        // Each accepted click on the control area toggles playback.
        findViewById<LinearLayout>(R.id.playControlLayout).setNoDoubleClickCallback {
            playOrStop()
        }
    }

    private fun playVoice() {
        // MediaPlayer.create returns an already prepared player, or null on failure; a null makes
        // the next !! throw, and the catch turns that into a stop.
        mediaPlayer = MediaPlayer.create(mActivity, R.raw.test_video)
        try {
            mediaPlayer!!.setLooping(true)
            // The flag is set before start so the toggle and the animation loop both treat
            // playback as active.
            isPlaying = true
            mediaPlayer!!.start()
            mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                Logger.d("准备播放")
                startPlayAnimation()
            })
            mediaPlayer!!.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                stopPlayVoice()
            })
            mediaPlayer!!.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
                stopPlayVoice()
                // Returning false makes MediaPlayer also call the completion listener, so
                // stopPlayVoice can run twice; the second call finds mediaPlayer null and only
                // clears the flag.
                return@OnErrorListener false
            })
        } catch (e: Exception) {
            Logger.d("播放出错")
            stopPlayVoice()
            e.printStackTrace()
        }

    }

    private fun stopPlayVoice() {
        // Cleared first so the next animation tick resets the icon and label and stops
        // rescheduling, even if stop throws below.
        isPlaying = false
        if (mediaPlayer != null) {
            Logger.d("停止播放...............")
            try {
                // stop throws IllegalStateException when the player is in an invalid state; that
                // error is only logged.
                mediaPlayer!!.stop()
            } catch (e: Exception) {
                Logger.d("停止播放异常 e=${e.message}")
            } finally {
                // Release runs in finally so the native player is freed whether or not stop threw.
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }
    }

    private fun playOrStop() {
        // Toggle keyed on isPlaying: stop if active, otherwise build a fresh player.
        if (isPlaying) {
            stopPlayVoice()
        } else {
            playVoice()
        }
    }

    /**
     * 开启播放动画
     */
    private fun startPlayAnimation() {
        val animationView = findViewById<ImageView>(R.id.playAnimationIV)
        // Each tick runs 400 ms later on the UI thread and posts the next one, so the loop runs
        // for as long as isPlaying stays true.
        animationView.postDelayed(Runnable {
            if (!isPlaying) {
                // Once playback has stopped, the label reverts, the counter returns to 0, the
                // third icon is shown, and no further tick is posted.
                findViewById<TextView>(R.id.playTV).text = "开始播放"
                mPlayAnimationNumber = 0
                findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(
                    context.getDrawableFromRes(
                        R.drawable.icon_play_sound3
                    )
                )
                return@Runnable
            }
            //随着播放次数 动画替换图片刷新
            findViewById<TextView>(R.id.playTV).text = "停止播放"
            ++mPlayAnimationNumber
            // Counter 1 shows icon 1 and 2 shows icon 2; 3 gives remainder 0 and icon 3, and 4
            // starts the cycle again.
            when (mPlayAnimationNumber % 3) {
                1 ->
                    findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(
                        context.getDrawableFromRes(R.drawable.icon_play_sound1)
                    )
                2 ->
                    findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(
                        context.getDrawableFromRes(R.drawable.icon_play_sound2)
                    )
                0 ->
                    findViewById<ImageView>(R.id.playAnimationIV).setImageDrawable(
                        context.getDrawableFromRes(R.drawable.icon_play_sound3)
                    )
            }
            startPlayAnimation()
        }, 400)
    }

    /**
     * Stop entry point for the host; it does nothing when idle, so unlike playOrStop it never
     * starts playback.
     */
    fun stopPlay() {
        if (isPlaying) {
            stopPlayVoice()
        }
    }
}
