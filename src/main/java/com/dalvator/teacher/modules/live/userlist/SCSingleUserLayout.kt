/*
 * Displays one participant's tile in a live class. An inflated layout holds an Agora video view, a
 * Wuji video view, a head-image renderer and status icons layered over them. init binds the user
 * ID and role and wires the menu buttons to handler slots; the set...Listener methods fill those
 * slots, and taps only forward to the stored lambdas. updateViewStatus then picks the content
 * layer and the badges from online state, permissions, mute flags and the global SCDataModelBean
 * course and RTC type. Periodic callers drive the flick methods, updateVolume and the head-bitmap
 * pushes, and getHeadBitmap reads back the current frame with this view's bounds;
 * SCDataModelBean.mOngoingCourse must be set before init runs.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.RtcType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.utils.ImageUtils
import com.dalvator.teacher.videoedit.layout.DrawableRelativeLayout

/**
 * Every constructor sets mIsIntercept to true, so touches go to the DrawableRelativeLayout
 * superclass until setInterceptTouchEvent(false) is called.
 */
class SCSingleUserLayout: DrawableRelativeLayout {
    /**
     * Inflates the tile layout into this view and caches the three content views that
     * updateViewStatus and getHeadBitmap switch between. It then hides the tile until init makes
     * it visible; the other two constructors repeat these steps so XML-inflated tiles start in the
     * same state.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_single_user_layout, this)
        mVideoView = findViewById(R.id.mVideoView)
        mWujiVideoView = findViewById(R.id.mWujiVideoView)
        mUserImageRender = findViewById(R.id.mUserImageRender)
        mHasSetupRemoteRenderView = false
        beInvisible()

        mIsIntercept = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_single_user_layout, this)
        mVideoView = findViewById(R.id.mVideoView)
        mWujiVideoView = findViewById(R.id.mWujiVideoView)
        mUserImageRender = findViewById(R.id.mUserImageRender)
        mHasSetupRemoteRenderView = false
        beInvisible()

        mIsIntercept = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_single_user_layout, this)
        mVideoView = findViewById(R.id.mVideoView)
        mWujiVideoView = findViewById(R.id.mWujiVideoView)
        mUserImageRender = findViewById(R.id.mUserImageRender)
        mHasSetupRemoteRenderView = false
        beInvisible()

        mIsIntercept = true
    }

    var mUserID: Long = 0

    var mIsTeacher = false
    var mIsOnStage = false
    lateinit var mVideoView: SCAgoraTextureView
    lateinit var mWujiVideoView: SCWujiTextureView
    private lateinit var mUserImageRender: SCUserHeadImageRender
    var mSortingIndex = 0L
    var mHasSetupRemoteRenderView = false
    var mIsFullScreenVideo = false
    // 阻止学生自动全屏（学生上台后由直播页设置）
    var mDisableAutoFullScreen = false

    /**
     * Written by the caller. 0 hides mWritingLostImage, 1 shows the writing-lost image, 2 shows
     * the writing-recover image, and any other value leaves that image as it was. Read by
     * updateViewStatus and flickWritingLossRecoverLabel.
     */
    var mStudentNetworkLostStatus = 0

    /**
     * Last level given to mVolumeView, so a repeated equal level does not restart the reset timer.
     */
    private var mCurrentVolume = 0
    /**
     * Created on the first updateVolume call and reused afterwards, so removeCallbacks can cancel
     * the pending reset by identity.
     */
    private lateinit var mRestVolumeRunnable: Runnable
    private var mExitFullScreenHandler:(()->Unit)? = null
    /**
     * True routes touches to the superclass; false makes onTouchEvent report every event as
     * unhandled.
     */
    private var mIsIntercept = false

    var mCurColumn = 0

    /**
     * Binds identity and role and shows the tile. Teacher tiles hide the name and bottom menu and
     * wire rotate, full-screen, down-stage and bystander taps. Student tiles show the name and
     * wire full-screen, down-stage and exit-full-screen. The lambdas read the handler fields at
     * tap time, so listeners set after init still take effect.
     */
    fun init(userID: Long, userName: String, isTeacher: Boolean) {
        mUserID = userID
        mIsTeacher = isTeacher
        beVisible()

        if (mIsTeacher) {
            findViewById<ImageView>(R.id.mImageOffline).setImageResource(R.drawable.live_class_user_default)

            findViewById<TextView>(R.id.mUserNameTextView).beGone()
            findViewById<LinearLayout>(R.id.mBottomMenuLayout).beGone()
            findViewById<TextView>(R.id.mRotateCameraBtn).setOnClickListener {
                userClickRotateCamera()
            }

            findViewById<TextView>(R.id.fullscreenTV).setNoDoubleClickCallback {
                mFullScreenCameraHandler?.invoke()
            }
            findViewById<TextView>(R.id.downStageTV).setNoDoubleClickCallback {
                mDownStageHandler?.invoke()
            }
            findViewById<LinearLayout>(R.id.bystanderButton).setNoDoubleClickCallback {
                mBystanderHandler?.invoke(it)
            }

            // Web courses hide the recording badge and the bystander button; a null course fails
            // the == true test, so both are shown.
            if (SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
                findViewById<ImageView>(R.id.mRecordingImage).beGone()
                findViewById<LinearLayout>(R.id.bystanderButton).beGone()
            } else {
                findViewById<ImageView>(R.id.mRecordingImage).beVisible()
                findViewById<LinearLayout>(R.id.bystanderButton).beVisible()
            }
        } else {
            findViewById<ImageView>(R.id.mImageOffline).setImageResource(R.drawable.live_class_student_offline_big)
            findViewById<TextView>(R.id.mUserNameTextView).beVisible()
            findViewById<TextView>(R.id.mUserNameTextView).text = userName
            findViewById<ImageView>(R.id.mRecordingImage).beGone()
            findViewById<LinearLayout>(R.id.bystanderButton).beGone()
            findViewById<LinearLayout>(R.id.mBottomMenuLayout).beGone()

            findViewById<TextView>(R.id.fullscreenTV).setNoDoubleClickCallback {
                mFullScreenCameraHandler?.invoke()
            }

            findViewById<TextView>(R.id.downStageTV).setNoDoubleClickCallback {
                mDownStageHandler?.invoke()
            }

            findViewById<Button>(R.id.exitFullScreenVideoButton).setNoDoubleClickCallback {
                mExitFullScreenHandler?.invoke()
            }
        }

        // Both !! assertions throw if no course is ongoing. Low-price and head-image-only courses
        // get a random default avatar, which updateViewStatus keeps when video is muted for any
        // reason other than 5.
        if (SCDataModelBean.mOngoingCourse!!.isLowPriceCourse() || SCDataModelBean.mOngoingCourse!!.isOnlyTeacherRtmHeadImageCourse()) {
            findViewById<ImageView>(R.id.mImageDefault).setImageResource(ImageUtils.getRandomUserDefaultImage())
        } else {
            findViewById<ImageView>(R.id.mImageDefault).setImageResource(R.drawable.live_icon_no_video)
        }
        findViewById<ImageView>(R.id.mImageBackground).setImageResource(R.drawable.live_class_head_background)
        findViewById<ImageView>(R.id.mImageVoiceMuted).setImageResource(R.drawable.live_class_audio_muted)
        findViewById<ImageView>(R.id.mImageWritingEnabled).setImageResource(R.drawable.live_class_writing_enabled)
        // Starts from the offline state: isOnline is false, so only the offline branch runs. It
        // hides the background, both video views, the head renderer and every badge while showing
        // mImageOffline; the other arguments are not read in that branch.
        updateViewStatus(false, -1, false, false, 3, false, null, true, true, true)
    }

    /**
     * Applies one status snapshot. When online, exactly one of four cases picks the content layer,
     * tested in order: no camera permission, no microphone permission, video muted, then live
     * content. For example, camera denied together with video muted shows the no-camera icon.
     * Background, voice, writing and network badges are then set independently; when offline,
     * everything but the offline image is hidden.
     */
    fun updateViewStatus(isOnline: Boolean, mInBackgroundType: Long, isVoiceMuted: Boolean, isVideoMuted: Boolean, videoMutedReason: Int, showWritingEnabled: Boolean, teacherImageUrl: String?, mIsCameraPermitted: Boolean, mIsMicrophonePermitted: Boolean, mClassJoinedInMedia: Boolean) {

        if (isOnline) {
            findViewById<ImageView>(R.id.mImageOffline).visibility = View.INVISIBLE
            if (!mIsCameraPermitted) {
                mVideoView.visibility = View.INVISIBLE
                mWujiVideoView.visibility = View.INVISIBLE
                mUserImageRender.beGone()

                findViewById<ImageView>(R.id.mImageDefault).beVisible()
                findViewById<ImageView>(R.id.mImageDefault).setImageResource(R.drawable.icon_live_head_no_camera_permision)
            } else if (!mIsMicrophonePermitted) {
                mVideoView.visibility = View.INVISIBLE
                mWujiVideoView.visibility = View.INVISIBLE
                mUserImageRender.beGone()

                findViewById<ImageView>(R.id.mImageDefault).beVisible()
                findViewById<ImageView>(R.id.mImageDefault).setImageResource(R.drawable.icon_live_head_no_mic_permision)
            } else if (isVideoMuted) {
                mVideoView.visibility = View.INVISIBLE
                mWujiVideoView.visibility = View.INVISIBLE
                mUserImageRender.beGone()
                findViewById<ImageView>(R.id.mImageDefault).visibility = View.VISIBLE

                // Reason 5 shows this image even for low-price courses. Other reasons change the
                // icon only for courses that are neither low-price nor head-image-only, and on a
                // teacher tile the image set below replaces either choice.
                if (videoMutedReason == 5) {
                    findViewById<ImageView>(R.id.mImageDefault).setImageResource(R.drawable.ipad_live_head_wifibed2)
                } else if (!SCDataModelBean.mOngoingCourse!!.isLowPriceCourse() && !(SCDataModelBean.mOngoingCourse!!.isOnlyTeacherRtmHeadImageCourse())) {
                    findViewById<ImageView>(R.id.mImageDefault).setImageResource(R.drawable.live_icon_no_video)
                }
                if (mIsTeacher) {
                    // teacher's image is loaded from the given url
                    if (teacherImageUrl.isNullOrEmpty()) {
                        findViewById<ImageView>(R.id.mImageDefault).setImageResource(R.drawable.live_class_user_default)
                    } else {
                        // Deferred with post, so the loads run later on the view's message queue.
                        // The empty-url load is queued before the real one, so the teacher url is
                        // the last request made on this view.
                        findViewById<ImageView>(R.id.mImageDefault).post {
                            findViewById<ImageView>(R.id.mImageDefault).loadFromUrl("") // clear previous
                            findViewById<ImageView>(R.id.mImageDefault).scaleType = ImageView.ScaleType.CENTER_CROP
                            findViewById<ImageView>(R.id.mImageDefault).loadFromUrl(teacherImageUrl)
                        }
                    }
                    // reasons 1 and 5: poor network
                    if (videoMutedReason == 1 || videoMutedReason == 5) {
                        context.toast("当前网络环境较差，暂时只发送音频数据")
                    }
                }
            } else {
                // Live-content case. Head-image courses show the bitmap renderer fed by the push
                // methods. Otherwise teacher tiles set both video views to GONE, and student tiles
                // show only the view matching SCDataModelBean.mRtcType.
                findViewById<ImageView>(R.id.mImageOffline).beGone()
                findViewById<ImageView>(R.id.mImageDefault).beInvisible()

                if (SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() ?: false) {
                    mVideoView.visibility = View.INVISIBLE
                    mWujiVideoView.visibility = View.INVISIBLE
                    mUserImageRender.beVisible()
                } else {
                    if (mIsTeacher) {
                        mVideoView.visibility = View.GONE
                        mWujiVideoView.visibility = View.GONE
                    } else {
                        // RTC types other than Agora and Wuji leave both video views at their
                        // previous visibility.
                        when(SCDataModelBean.mRtcType){
                            RtcType.AgoraRtcType -> {
                                mVideoView.beVisible()
                                mWujiVideoView.beGone()
                            }
                            RtcType.WujiRtcType -> {
                                mVideoView.beGone()
                                mWujiVideoView.beVisible()
                            }
                            else -> {}
                        }
                    }
                    mUserImageRender.beGone()
                }
                findViewById<ImageView>(R.id.mImageDefault).visibility = View.INVISIBLE
            }

            // 0, 1 and 2 select the head, app and camera background drawables; any other value
            // hides the background image.
            if (mInBackgroundType == 0L) {
                findViewById<ImageView>(R.id.mImageBackground).beVisible()
                findViewById<ImageView>(R.id.mImageBackground).setImageResource(R.drawable.live_class_head_background)
            } else if (mInBackgroundType == 1L) {
                findViewById<ImageView>(R.id.mImageBackground).beVisible()
                findViewById<ImageView>(R.id.mImageBackground).setImageResource(R.drawable.icon_live_head_background_app)
            } else if (mInBackgroundType == 2L) {
                findViewById<ImageView>(R.id.mImageBackground).beVisible()
                findViewById<ImageView>(R.id.mImageBackground).setImageResource(R.drawable.icon_live_head_background_camera)
            } else {
                findViewById<ImageView>(R.id.mImageBackground).beGone()
            }

            if (isVoiceMuted) {
                findViewById<ImageView>(R.id.mImageVoiceMuted).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.mImageVoiceMuted).visibility = View.INVISIBLE
            }

            if (showWritingEnabled) {
                findViewById<ImageView>(R.id.mImageWritingEnabled).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.mImageWritingEnabled).visibility = View.INVISIBLE
            }

            // Same mapping as flickWritingLossRecoverLabel, so a full status refresh also
            // refreshes this badge.
            when (mStudentNetworkLostStatus) {
                0 -> {
                    findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.INVISIBLE
                }
                1 -> {
                    findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mWritingLostImage).setImageResource(R.drawable.live_class_student_writing_lost)
                }
                2 -> {
                    findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mWritingLostImage).setImageResource(R.drawable.live_class_student_writing_recover)
                }
            }
        } else {
            findViewById<ImageView>(R.id.mImageBackground).beInvisible()
            mVideoView.visibility = View.INVISIBLE
            mWujiVideoView.visibility = View.INVISIBLE
            mUserImageRender.beGone()
            findViewById<ImageView>(R.id.mImageOffline).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mImageDefault).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.mImageVoiceMuted).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.mImageWritingEnabled).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.INVISIBLE
        }
    }

    /**
     * Called with a running counter: even values show the first recording frame and odd values the
     * second, so consecutive calls alternate. This runs only on teacher tiles and is skipped when
     * the ongoing course is a web course; a null course does not skip it.
     */
    fun flickRecordingVideo(timeAcc: Int) {
        if (mIsTeacher) {
            if (SCDataModelBean.mOngoingCourse?.isWebCourse() != true) {
                findViewById<ImageView>(R.id.mRecordingImage).beVisible()
                if (timeAcc % 2 == 0) {
                    findViewById<ImageView>(R.id.mRecordingImage).setImageResource(R.drawable.live_class_record_1)
                } else {
                    findViewById<ImageView>(R.id.mRecordingImage).setImageResource(R.drawable.live_class_record_2)
                }
            }
        }
    }

    fun setInterceptTouchEvent(isIntercept: Boolean) {
        mIsIntercept = isIntercept
    }

    /**
     * When mIsIntercept is false every event returns false, so this view does not consume it and
     * the touch falls back to the parent's handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (mIsIntercept) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    /**
     * Touches only mWritingLostImage. Offline hides it whatever mStudentNetworkLostStatus holds;
     * online uses the same 0/1/2 mapping as updateViewStatus.
     */
    fun flickWritingLossRecoverLabel(timeAcc: Int, isOnline: Boolean) {
        if (isOnline) {
            when (mStudentNetworkLostStatus) {
                0 -> {
                    findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.INVISIBLE
                }
                1 -> {
                    findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mWritingLostImage).setImageResource(R.drawable.live_class_student_writing_lost)
                }
                2 -> {
                    findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mWritingLostImage).setImageResource(R.drawable.live_class_student_writing_recover)
                }
            }
        } else {
            findViewById<ImageView>(R.id.mWritingLostImage).visibility = View.INVISIBLE
        }
    }

    /**
     * Leaves the badge on the second frame only if it is showing; a hidden badge stays hidden, and
     * student tiles are not affected.
     */
    fun stopRecordVideo() {
        if (mIsTeacher) {
            if (findViewById<ImageView>(R.id.mRecordingImage).isVisible) {
                findViewById<ImageView>(R.id.mRecordingImage).setImageResource(R.drawable.live_class_record_2)
            }
        }
    }

    /**
     * Fires the same handler as the down-stage button, so code can trigger a down-stage without a
     * tap; it does nothing if no listener is set.
     */
    fun downStageSelf() {
        mDownStageHandler?.invoke()
    }

    /**
     * Moves the student name to the top while the menu is shown and back to the bottom when it is
     * hidden; teacher tiles skip the move inside setUserNameShowLocation.
     */
    fun showBottomControlView(isShow: Boolean) {
        if (isShow) {
            findViewById<LinearLayout>(R.id.mBottomMenuLayout).beVisible()
            setUserNameShowLocation(true)
        } else {
            findViewById<LinearLayout>(R.id.mBottomMenuLayout).beGone()
            setUserNameShowLocation(false)
        }
    }

    /**
     * 点击事件
     */
    private fun userClickRotateCamera() {
        mRotateCameraHandler?.invoke()
    }

    /**
     * Handler slots filled by the set...Listener methods. Each stays null until set, and a tap on
     * a null slot does nothing because of the safe call.
     */
    private var mRotateCameraHandler: (() -> Unit)? = null
    private var mFullScreenCameraHandler: (() -> Unit)? = null
    private var mDownStageHandler: (() -> Unit)? = null
    private var mBystanderHandler: ((View) -> Unit)? = null

    /**
     * 旋转摄像头
     * @param listener(() -> Unit)
     */
    fun setRotateCameraListener(listener: (() -> Unit)) {
        mRotateCameraHandler = listener
    }

    fun setFullScreenCameraListener(listener: (() -> Unit)) {
        mFullScreenCameraHandler = listener
    }
    /**
     * 下台
     * @param listener(() -> Unit)
     */
    fun setUserOffStageListener(listener: (() -> Unit)) {
        mDownStageHandler = listener
    }

    fun setBystanderListener(listener: ((View) -> Unit)) {
        mBystanderHandler = listener
    }

    /**
     * 退出全屏
     * @param listener(() -> Unit)
     */
    fun setExitFullScreenListener(listener: (() -> Unit)? = null) {
        // Calling with no argument clears the handler, after which the exit button does nothing.
        mExitFullScreenHandler = listener
    }

    fun isShowExitFullScreenView(isShow: Boolean) {

        // Only student tiles have the exit button wired in init, so teacher tiles ignore this
        // call.
        if (!mIsTeacher) {
            if (isShow) {
                findViewById<Button>(R.id.exitFullScreenVideoButton).beVisible()
            } else {
                findViewById<Button>(R.id.exitFullScreenVideoButton).beGone()
            }
        }
    }

    fun isShowBottomMenuLayout(isShow: Boolean) {
        // A record course forces the menu on regardless of isShow and relabels the down-stage
        // button. Low-price courses show only down-stage; students see only down-stage in
        // head-image courses and full-screen plus down-stage otherwise; teachers see rotate,
        // full-screen and down-stage. Each divider line follows the button before it.
        if (isShow || SCDataModelBean.isRecordCourse()) {
            if (SCDataModelBean.isRecordCourse()) {
                findViewById<TextView>(R.id.downStageTV).text = "关闭"
            }
            findViewById<LinearLayout>(R.id.mBottomMenuLayout).beVisible()
            if (SCDataModelBean.mOngoingCourse?.isLowPriceCourse() == true) {
                findViewById<TextView>(R.id.mRotateCameraBtn).beGone()
                findViewById<View>(R.id.rotateCameraLine).beGone()
                findViewById<TextView>(R.id.fullscreenTV).beGone()
                findViewById<View>(R.id.fullScreenLine).beGone()
                findViewById<TextView>(R.id.downStageTV).beVisible()
            } else if (!mIsTeacher) {
                if (SCDataModelBean.mOngoingCourse?.isUserHeadImageCourse() == true) {
                    findViewById<TextView>(R.id.mRotateCameraBtn).beGone()
                    findViewById<View>(R.id.rotateCameraLine).beGone()
                    findViewById<TextView>(R.id.fullscreenTV).beGone()
                    findViewById<View>(R.id.fullScreenLine).beGone()
                    findViewById<TextView>(R.id.downStageTV).beVisible()
                } else {
                    findViewById<TextView>(R.id.mRotateCameraBtn).beGone()
                    findViewById<View>(R.id.rotateCameraLine).beGone()
                    findViewById<TextView>(R.id.fullscreenTV).beVisible()
                    findViewById<View>(R.id.fullScreenLine).beVisible()
                    findViewById<TextView>(R.id.downStageTV).beVisible()
                }
            } else {
                findViewById<TextView>(R.id.mRotateCameraBtn).beVisible()
                findViewById<View>(R.id.rotateCameraLine).beVisible()
                findViewById<TextView>(R.id.fullscreenTV).beVisible()
                findViewById<View>(R.id.fullScreenLine).beVisible()
                findViewById<TextView>(R.id.downStageTV).beVisible()
            }

        } else {
            findViewById<LinearLayout>(R.id.mBottomMenuLayout).beGone()

        }
    }

    fun isShowStudentName(isShow: Boolean) {
        if (mIsTeacher) {
            return
        }
        if (isShow) {
            findViewById<TextView>(R.id.mUserNameTextView).beVisible()
        } else {
            findViewById<TextView>(R.id.mUserNameTextView).beGone()
        }
    }

    /**
     * Replaces the name's layout params with new ones that are full width and 20 dp tall, aligned
     * to the parent top when on stage and to the bottom otherwise. Any rules the XML gave this
     * view are dropped. Teacher tiles return early because their name is hidden.
     */
    fun setUserNameShowLocation(isOnStage: Boolean) {
        if (mIsTeacher) {
            return
        }

        if (isOnStage) {
            val height = DisplayUtils.dp2px(context, 20f)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            findViewById<TextView>(R.id.mUserNameTextView).layoutParams = params
        } else {
            val height = DisplayUtils.dp2px(context, 20f)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            findViewById<TextView>(R.id.mUserNameTextView).layoutParams = params
        }

    }


    /**
     * Applies only to teacher tiles outside web courses; a null course passes the != true check.
     */
    fun isVisibleBystanderButton(mIsVisible: Boolean) {

        if (mIsTeacher) {
            if (SCDataModelBean.mOngoingCourse?.isWebCourse() != true) {
                findViewById<LinearLayout>(R.id.bystanderButton).beVisibleIf(mIsVisible)
            }
        }
    }

    /**
     * Logs every count but writes the label only on teacher tiles, where the bystander button
     * holding it can be shown.
     */
    fun updateBystanderStudentCount(count: Int) {
        Logger.d("updateBystanderStudentCount   count=$count")
        if (mIsTeacher) {
            findViewById<TextView>(R.id.bystanderStudentCountTextView).text = "${count}人旁听中"
        }
    }

    /**
     * Shows a level on mVolumeView and drops it to 0 after 100 ms without a new level. For
     * example, 3 at t=0 schedules a reset at 100 ms; 5 at t=50 cancels it and schedules one for
     * 150 ms. A repeated 5 at t=80 changes nothing, so the reset still fires at 150 ms and
     * mCurrentVolume returns to 0.
     */
    fun updateVolume(volume: Int) {

        if (!::mRestVolumeRunnable.isInitialized) {
            mRestVolumeRunnable = Runnable {
                findViewById<ImageView>(R.id.mVolumeView).setImageLevel(0)
                mCurrentVolume = 0
            }
        }

        if (mCurrentVolume != volume) {
            findViewById<ImageView>(R.id.mVolumeView).setImageLevel(volume)
            mCurrentVolume = volume
            findViewById<ImageView>(R.id.mVolumeView).removeCallbacks(mRestVolumeRunnable)
            findViewById<ImageView>(R.id.mVolumeView).postDelayed(mRestVolumeRunnable, 100)
        }
    }

    /**
     * BitmapFactory.decodeByteArray returns null for bytes it cannot decode; in that case nothing
     * is pushed to the renderer.
     */
    fun pushNewHeadBitmapData(imageData: ByteArray) {
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        bitmap?.let {
            mUserImageRender.pushNewHighFPSNewBitmap(it)
        }
    }

    fun pushNewHeadBitmap(bitmap: Bitmap) {
        mUserImageRender.pushNewHighFPSNewBitmap(bitmap)
    }

    /**
     * Returns a frame and this layout's bounds in its parent's coordinates; a tile at left 10 and
     * top 20, sized 100 by 80, gives Rect(10, 20, 110, 100). The visible video view for the
     * current RTC type supplies its own bitmap; otherwise the whole tile is drawn from its drawing
     * cache.
     */
    fun getHeadBitmap(): Pair<Bitmap, Rect> {
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                if (mVideoView.isVisible) {
                    // Agora视频
                    val bitmap = mVideoView.bitmap

                    return Pair(bitmap, Rect(left, top, left + width, top + height))
                }
            }
            RtcType.WujiRtcType -> {
                if (mWujiVideoView.isVisible) {
                    // Wuji视频
                    val bitmap = mWujiVideoView.bitmap

                    return Pair(bitmap, Rect(left, top, left + width, top + height))
                }
            }
            else -> {}
        }

        // Fallback path: the drawing cache is enabled only while it is copied, scaled into an
        // ARGB_4444 bitmap of the layout's size, and then disabled again. Bitmap.createBitmap
        // throws if width or height is 0, as before the first layout.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        isDrawingCacheEnabled = true
        val ctx = Canvas(bitmap)
        //画图
        ctx.drawBitmap(drawingCache, null, Rect(0, 0, width, height), null)
        isDrawingCacheEnabled = false

        return Pair(bitmap, Rect(left, top, left + width, top + height))
    }
}
