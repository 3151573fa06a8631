/*
 * Plays a class's RTMP live stream, or counts down to its start. The schedule and course ids come
 * from the intent, and the view model is asked for the course detail. Each detail or stream-info
 * reply goes through checkStartTime, which then plays the stream, starts a countdown, or shows an
 * end notice and closes. A Handler posts the countdown text once a second and sends a delayed
 * message that asks for stream info again. Lifecycle callbacks pause playback and cancel or
 * reschedule that message, and player errors ask for stream info again up to five times.
 */
package com.dalvator.teacher.modules.rtmp

import android.os.Handler
import android.os.Message
import android.os.SystemClock

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean

import kotlinx.android.synthetic.main.activity_rtmp_live_course.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * rtmp 直播
 */
class LiveClassRTMPActivity : BaseActivity() , LiveClassRTMPlayer.PlayStatusCallBack {
    companion object {
        const val COURSE_SCHEDULE_ID = "course_schedule_Id"
        const val COURSE_ID = "course_id"
        const val TAG: String = "LiveClassRTMPActivity"
        const val MSG_START_LIVE: Int = 0
        const val MSG_UPDATE_START_TIME: Int = 1
        const val MSG_UPDATE_START_TIME_DELAY: Long = 1000
    }

    /**
     * Read from the intent in beforeOnCreate and later passed to the view model requests.
     */
    private lateinit var mCourseScheduleId: String
    private lateinit var mCourseId: String

    override fun beforeOnCreate() {
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseId = intent.getStringExtra(COURSE_ID)
    }

    private var mCourseDetail: CourseDetailOutClassBean? = null
    private var mCourseStreamInfo: CourseRTMPBean? = null
    private val mViewModel: LiveClassRTMPViewModel by viewModel()
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        mViewModel.requestCourseDetail(mCourseScheduleId) // 获取课程详情
    }

    private fun initViewModel() {
        val viewModel = mViewModel
        // A null detail closes the screen. The player is set up only when the detail carries a
        // stream, and checkStartTime does nothing when the stream is null.
        observe(this, viewModel.requestCourseDetailSuccess) {
            if (it == null) {
                finish()
                return@observe
            }
            mCourseDetail = it
            mCourseStreamInfo = mCourseDetail!!.stream
            if (mCourseStreamInfo != null){
                videoPlayer.init(mCourseStreamInfo!!.stream)
                videoPlayer.setPlayStatusCallback(this)
            }
            checkStartTime(mCourseStreamInfo)
        }
        // This reply follows MSG_START_LIVE or onError and only re-checks timing, because the
        // player was already set up by the detail reply.
        observe(this, viewModel.requestStreamInfoSuccess) {
            mCourseStreamInfo = it
            checkStartTime(mCourseStreamInfo)
        }
    }

    private fun checkStartTime(rtmpInfo: CourseRTMPBean?){
        if (rtmpInfo == null) return
        // Pending messages are cleared first, so repeated calls don't run two countdowns or send
        // duplicate start requests.
        mStartHandler.removeMessages(MSG_UPDATE_START_TIME)
        mStartHandler.removeMessages(MSG_START_LIVE)
        if (rtmpInfo.isFinish()) {
            videoPlayer.pause()
            noInPlayBackgroundTV.text = "直播已结束,即将退出教室"
            noInPlayBackgroundTV.beVisible()
            // Closes the screen 5000 ms after showing the end notice.
            mStartHandler.postDelayed({finish()}, 1000 * 5)
            return
        }
        if (rtmpInfo.isCanPlay()) {
            mStartTimeBetween = 0
            startPlay()
        } else {
            val s = rtmpInfo.seconds_to_start.myToLong(0L)
            // Adds a 5 second margin: a seconds_to_start of "30" gives a 35000 ms delay before
            // stream info is requested again.
            mStartTimeBetween = (s + 5) * 1000
            Logger.d("$TAG :  start after  $mStartTimeBetween")
            noInPlayBackgroundTV.beVisible()
            mStartBaseTime = SystemClock.elapsedRealtime()
            mStartHandler.sendEmptyMessageDelayed(MSG_START_LIVE ,mStartTimeBetween)
            // Sent at once; the handler then reposts it every second until startPlay removes it.
            mStartHandler.sendEmptyMessage(MSG_UPDATE_START_TIME)
        }
    }

    override fun onBackPressedSupport() {
        exit()
    }

    private fun exit(){
        TwoButtonDialog(this,"",getStringExt(R.string.exit_class_room_tip),getStringExt(R.string.cancel)
                , getStringExt(R.string.dialog_left_button_exit_text), onOk = {
            Logger.d("老师点击了确认退出")
            finish()
        }, type = 1)
    }

    /**
     * Together with mStartBaseTime this sets the target moment: mStartBaseTime + mStartTimeBetween
     * on the elapsedRealtime clock.
     */
    private var mStartTimeBetween: Long = 0
    private var mStartBaseTime: Long = SystemClock.elapsedRealtime()

    private val mStartHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when(msg?.what) {
                MSG_UPDATE_START_TIME -> {
                    // Remaining whole seconds plus 5. With 35000 ms left it shows 40 seconds; with
                    // 90000 ms left it gives 95, shown as 1分35秒.
                    val s = (mStartTimeBetween + mStartBaseTime - SystemClock.elapsedRealtime()) / 1000 + 5
                    if (s < 60) {
                        noInPlayBackgroundTV.text = "距离直播开始剩余${s % 60}秒，请稍候..."
                    } else {
                        noInPlayBackgroundTV.text = "距离直播开始剩余${s / 60}分${s % 60}秒，请稍候..."
                    }
                    this.sendEmptyMessageDelayed(MSG_UPDATE_START_TIME, MSG_UPDATE_START_TIME_DELAY)
                }
                MSG_START_LIVE -> {
                    Logger.d("$TAG : MSG_START_LIVE  ")
                    // Playback does not start here; the fresh stream info goes back through
                    // checkStartTime to decide.
                    mViewModel.requestStreamInfo(mCourseScheduleId)
                }
            }
        }
    }

    override fun layoutId() = R.layout.activity_rtmp_live_course

    override fun onResume() {
        super.onResume()
        // onPause cancels the start message, so it is rescheduled here with the time still left.
        mStartHandler.removeMessages(MSG_START_LIVE)
        mCourseStreamInfo?.apply {
            if (isCanPlay()) {
                Logger.d("$TAG :  is  playing =  ${videoPlayer.isPlaying()}")
                if (!videoPlayer.isPlaying()) {
                    startPlay()
                }
            }else {
                var delay = (mStartTimeBetween + mStartBaseTime - SystemClock.elapsedRealtime())
                // An overdue start fires almost at once: if the target was base+35000 and it is
                // now base+40000, the delay of -5000 becomes 10 ms.
                if (delay < 0) {
                    delay = 10
                }
                Logger.d("$TAG : onResume   between  =  $delay")
                mStartHandler.sendEmptyMessageDelayed(MSG_START_LIVE ,delay)
            }
        }
    }

    private fun startPlay(){
        Logger.d("startPlay")
        noInPlayBackgroundTV.beGone()
        // Ends the countdown updates once the stream is playing.
        mStartHandler.removeMessages(MSG_UPDATE_START_TIME)
        videoPlayer.start()
    }

    private fun initView(){
        exitClassRoomView.setNoDoubleClickCallback {
            exit()
        }
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.pause()
        mStartHandler.removeMessages(MSG_START_LIVE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also drops the delayed finish posted for a finished class.
        mStartHandler.removeCallbacksAndMessages(null)
        videoPlayer.releaseAll()
    }

    private var mErrorTimes = 0
    override fun onError() {
        // The count is never reset, so after the sixth error the message is shown and no further
        // stream info is requested.
        mErrorTimes++
        if (mErrorTimes > 5) {
            noInPlayBackgroundTV.text = "直播出现问题，请尝试退出后重新进入"
            noInPlayBackgroundTV.beVisible()
            return
        }
        mViewModel.requestStreamInfo(mCourseScheduleId)
    }
}
