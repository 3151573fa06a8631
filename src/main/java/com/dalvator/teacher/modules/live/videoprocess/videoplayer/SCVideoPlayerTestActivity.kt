package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import android.view.ViewGroup
import com.dalvator.teacher.core.base.BaseActivity

class SCVideoPlayerTestActivity: BaseActivity() {
    private var mVideoPlayer: SCVideoPlayer? = null
    private var mPlayerLayout: SCLivePlayerLayout? = null

    override fun onResume() {
        super.onResume()

        // Plays a fixed local recording in a full-screen layout added over the content view. The
        // layout is added on the first resume only.
        if (mPlayerLayout != null) return
        val playerLayout = SCLivePlayerLayout(this)
        mPlayerLayout = playerLayout
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.addContentView(playerLayout, params)

        playerLayout.replaceWithVideoPath("/storage/emulated/0/51Teacher/record_live/100002516_12840_17979_1577268594525.mp4")
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        mVideoPlayer?.release()
    }
}
