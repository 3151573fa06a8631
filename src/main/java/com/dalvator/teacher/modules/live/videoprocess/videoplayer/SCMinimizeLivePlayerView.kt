package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_minimize_live_player.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SCMinimizeLivePlayerView(context: Context): RelativeLayout(context) {
    private var mPlayerHandler: SCLivePlayerViewInterface? = null

    private val mDurationDateFormatter: SimpleDateFormat = SimpleDateFormat("mm:ss", Locale.getDefault())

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

        val date = Date()
        // Int times Long gives a Long, so seconds become milliseconds without Int overflow. For
        // example, 125 is shown as 02:05.
        date.time = duration * 1000.toLong()
        this.mMinDurationTextView.text = mDurationDateFormatter.format(date)

        date.time = playTime * 1000.toLong()
        this.mCurPlayDurationTextView.text = "播放至${mDurationDateFormatter.format(date)}秒"

        this.mImageView.loadFromUrl(previewUrl)
    }

}
