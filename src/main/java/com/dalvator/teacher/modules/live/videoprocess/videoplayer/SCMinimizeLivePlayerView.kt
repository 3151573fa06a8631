package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_minimize_live_player.view.*

class SCMinimizeLivePlayerView(context: Context): RelativeLayout(context) {
    private var mPlayerHandler: SCLivePlayerViewInterface? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_minimize_live_player, this);

        setupView()
    }

    private fun setupView() {

        this.mPlayTextView.setNoDoubleClickCallback {
            mPlayerHandler?.minimizeClickPlay()
        }

        this.mStopTextView.setNoDoubleClickCallback {
            mPlayerHandler?.minimizeClickStop()
        }
    }

    /**
     * Until this is called, mPlayerHandler is null and the play and stop buttons do nothing.
     * duration and playTime are in seconds.
     */
    fun init(playerHandler: SCLivePlayerViewInterface, duration: Int, playTime: Int, previewUrl: String) {
        mPlayerHandler = playerHandler

        // Seconds are shown as minutes and seconds. For example, 125 is shown as 02:05.
        this.mMinDurationTextView.text = TimeUtils.formatTime(duration)

        this.mCurPlayDurationTextView.text = "播放至${TimeUtils.formatTime(playTime)}秒"

        this.mImageView.loadFromUrl(previewUrl)
    }

}

/**
 * Elapsed milliseconds as minutes and seconds; the minutes go on past an hour. For example, 125000
 * shows as 02:05 and 3725000 as 62:05.
 */
internal fun formatElapsed(millis: Long): String = TimeUtils.formatTime((millis / 1000).toInt())
