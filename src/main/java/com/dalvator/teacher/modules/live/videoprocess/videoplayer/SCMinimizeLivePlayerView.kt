package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_minimize_live_player.view.*
import java.util.Locale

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
        this.mMinDurationTextView.text = String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60)

        this.mCurPlayDurationTextView.text = "播放至${String.format(Locale.getDefault(), "%02d:%02d", playTime / 60, playTime % 60)}秒"

        this.mImageView.loadFromUrl(previewUrl)
    }

}
