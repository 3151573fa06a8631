/*
 * Plays one video, named by the intent's PLAY_URL extra, with caching set by USE_CACHE (default
 * true). beforeOnCreate reads the extras, then initialize builds and starts the player. The
 * lifecycle overrides pause, resume and release it. orientationUtils, created in init, is shared
 * by the fullscreen button and back handling.
 */
package com.dalvator.teacher.modules.video

import android.content.pm.ActivityInfo
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_video_player.*

/**
 * <p>
 * des:查看本地视频
 */
class VideoPlayerActivity : BaseActivity() {
    internal var orientationUtils: OrientationUtils? = null
    private var videoFilePath = ""
    private var isUseCache = true

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // The intent must carry PLAY_URL, because a missing extra cannot be stored in this
        // non-null String field.
        videoFilePath = intent.getStringExtra(PLAY_URL)
        isUseCache = intent.getBooleanExtra(USE_CACHE, true)
        ARouter.getInstance().inject(this)
    }

    /**
     * 初始化界面数据
     */
    override fun initialize() {
        super.initialize()
        init()
    }

    override fun layoutId(): Int {
        return R.layout.activity_video_player
    }

    private fun init() {
        videoPlayerView.setUp(videoFilePath, isUseCache, "")
        //显示返回按钮
        videoPlayerView.backButton.visibility = View.VISIBLE
        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, videoPlayerView)
        // The lambda reads orientationUtils when the button is clicked, so it relies on the
        // assignment just above having run first.
        videoPlayerView.fullscreenButton.setOnClickListener { orientationUtils!!.resolveByClick() }
        //是否可以滑动调整
        videoPlayerView.isTouchWiget = true
        //设置返回按键功能
        videoPlayerView.backButton.setOnClickListener { onBackPressed() }
        videoPlayerView.startPlayLogic()
    }


    override fun onPause() {
        super.onPause()
        videoPlayerView.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayerView.onVideoResume()
    }


    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        if (orientationUtils != null)
            orientationUtils!!.releaseListener()
    }


    override fun onBackPressedSupport() {
        //先返回正常状态
        if (orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayerView.fullscreenButton.performClick()
            return
        }
        //移除回调
        videoPlayerView.videoAllCallBack = null
        finish()
    }

    companion object {
        const val PLAY_URL = "play_url"
        const val USE_CACHE = "use_cache"
    }
}
