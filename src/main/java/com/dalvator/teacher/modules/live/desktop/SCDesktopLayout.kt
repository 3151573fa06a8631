/*
 * Inflates the classroom desktop overlay and manages the student-list and discussion panels and
 * the floating control buttons inside it. Every constructor inflates the layout and then attaches
 * the click toggles. initialize() must supply the two managers before any toggle, pickupUserList
 * or relocation runs. relocatedStudentViewAndPublicMessageView docks the manager's student and
 * message views into this layout's containers, or takes them out. The mIsShow* flags record what
 * should be on screen, so temporarilyHideView and reShowView can hide and restore it, and they
 * decide each button's left margin. expandAnimation and pickupAnimation resize a container's
 * height to open or close it.
 */
package com.dalvator.teacher.modules.live.desktop

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.userlist.SCUserListManager
import kotlinx.android.synthetic.main.view_live_class_desktop_layout.view.*

/**
 * 教室主界面
 */
class SCDesktopLayout : RelativeLayout {

    // Durations are milliseconds for the ValueAnimator runs; the two TYPE values are the only ones
    // updateHomeworkTitle maps to a title.
    companion object {
        const val EXPAND_ANIMATION_DURATION = 300L
        const val ZOOM_ANIMATION_DURATION = 500L
        const val ZOOM_ANIMATION_DURATION_FAST = 300L
        /**
         * Measured in dp and subtracted from the screen height to get the open height of a
         * container: on a 2000 px screen at density 3 that is 2000 - 240 = 1760 px.
         */
        const val mViewMargin: Float = 80f
        const val mViewMaxWidth: Float = 270f
        const val TYPE_CHOICE_QUESTION = 1  //选择题
        const val TYPE_PICTURE_THE_ANSWER = 2   //拍照答题
    }

    // Set to true only by docking (relocation with toHere = true) and to false by undocking; it
    // gates the panel bars in hide/reshow and picks the 6 dp or far-left margin for the buttons.
    private var mIsShowStudentLayout = false            //是否展示过课堂名单
    // lateinit, assigned in initialize(); the click toggles and relocation read it, so using them
    // earlier throws UninitializedPropertyAccessException.
    private lateinit var mUserListManager: SCUserListManager            //用户列表管理器
    private lateinit var mRealTimeManager: SCRealTimeManager  //实时信令管理器
    private var mIsShowHomeworkControlButton = false    //是否显示过习题控制按钮
    private var mIsShowVoiceControlButton = false    //是否显示过语音控制按钮
    private var mIsShowCountdownTimerControlButton = false    //是否显示过倒计时控制按钮
    private var mIsShowSignInControlButton = false    //签到

    // Inflation must come before initListener, because the listeners reach child views that exist
    // only after the layout is inflated into this view.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_desktop_layout, this)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_desktop_layout, this)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_desktop_layout, this)
        initListener()
    }

    /**
     * 显示该布局
     */
    fun show() {
        beVisible(this)
    }

    /**
     * 隐藏该布局
     */
    fun hide() {
        beGone(this)
    }

    /**
     * 临时隐藏课堂名单、讨论区及各控制按钮
     */
    fun temporarilyHideView() {
        // Only views whose flag says they are shown are hidden, and the flags stay as they are;
        // reShowView depends on that to restore exactly these views.
        if (mIsShowStudentLayout) {
            beGone(studentGroupLayout)
            beGone(publicMessageGroupLayout)
        }
        if (mIsShowHomeworkControlButton) {
            beGone(mHomeworkControlButton)
        }
        if(mIsShowVoiceControlButton) {
            beGone(mVoiceControlLayout)
        }
        if(mIsShowCountdownTimerControlButton) {
            beGone(mCountdownTimerControlButton)
        }
    }

    /**
     * 恢复显示被临时隐藏的课堂名单、讨论区及各控制按钮
     */
    fun reShowView() {
        // Web courses keep the student bar gone and pull the discussion container to a 5 dp left
        // margin; other courses show the student bar again.
        if (mIsShowStudentLayout) {
            //如果课程为web课程，布局需要修改，名单不显示，讨论间距使用5，所以调整布局
            if (SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
                beGone(studentGroupLayout)
                setMarginLeft(publicMessageContainerLayout, DisplayUtils.dp2px(context, 5f))
            } else {
                beVisible(studentGroupLayout)
            }
            beVisible(publicMessageGroupLayout)
        }
        if (mIsShowHomeworkControlButton) {
            // The show methods are called instead of a bare visibility change so that the margins
            // are worked out again and the countdown button moves to match.
            showHomeworkControlButton()
        }
        if(mIsShowVoiceControlButton) {
            beVisible(mVoiceControlLayout)
        }
        if(mIsShowCountdownTimerControlButton) {
            showCountdownTimerButton()
        }
    }

    /**
     * 初始化
     */
    fun initialize(
        userListManager: SCUserListManager,
        realTimeManager: SCRealTimeManager
    ) {
        // Call this once before the user can tap the bars or before any relocation.
        mUserListManager = userListManager
        mRealTimeManager = realTimeManager
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        //点击课堂名单栏展开或收起名单
        studentGroupLayout.setNoDoubleClickCallback {
            // A visible container means the tap closes it: the manager is told the list was
            // minimized, then the container shrinks, and the icon changes to the expand image only
            // when the animation ends. Opening passes an empty callback, so the icon is not
            // changed on that path.
            if (isVisible(studentListContainerLayout)) {
                mUserListManager.userListDidMinimize(mRealTimeManager)
                pickupAnimation(studentListContainerLayout) {
                    studentControlBtn.setImageResource(R.drawable.icon_live_class_expand)
                }
            } else {
                expandAnimation(studentListContainerLayout) {}
            }
        }
        //点击讨论栏展开或收起讨论区
        publicMessageGroupLayout.setNoDoubleClickCallback {
            // The same toggle as the student bar, except that no manager is told when the
            // discussion area closes.
            if (isVisible(publicMessageContainerLayout)) {
                pickupAnimation(publicMessageContainerLayout) {
                    publicMessageControlBtn.setImageResource(R.drawable.icon_live_class_expand)
                }
            } else {
                expandAnimation(publicMessageContainerLayout) {}
            }
        }
    }

    /**
     * 点击展开或收起课堂名单和讨论区  false表示收起
     */
    fun relocatedStudentViewAndPublicMessageView(toHere: Boolean) {
        // true docks both manager views into this layout; false puts them back under the manager's
        // own control.
        if (toHere) {   //展开课堂名单和讨论
            mUserListManager.mStudentContainerLayout.setIsOnDesktop(true)
            // The view is removed first if it is already a child here, because ViewGroup.addView
            // throws IllegalStateException when the child still has a parent.
            if (studentListContainerLayout.indexOfChild(
                    mUserListManager.mStudentContainerLayout
                ) != -1
            ) { //判断要重新添加的布局是否之前被添加过，如果有，先移除
                studentListContainerLayout.removeView(
                    mUserListManager.mStudentContainerLayout
                )
            }
            // A parent that remains here means another container holds the view; the method then
            // returns before docking the message view or setting mIsShowStudentLayout.
            if (mUserListManager.mStudentContainerLayout.parent != null) { //再次检查是否已经被添加，如果有直接return
                return
            }
            // After docking, the container is hidden and shows the expand icon, so the panel
            // starts closed until its bar is tapped.
            studentListContainerLayout.addView(mUserListManager.mStudentContainerLayout)
            mUserListManager.mStudentContainerLayout.show()
            beGone(studentListContainerLayout)
            studentControlBtn.setImageResource(R.drawable.icon_live_class_expand)

            mUserListManager.mPublicMessageLayout.setIsOnDesktop(true)
            if (publicMessageContainerLayout.indexOfChild(mUserListManager.mPublicMessageLayout) != -1) {
                publicMessageContainerLayout.removeView(mUserListManager.mPublicMessageLayout)
            }

            if (mUserListManager.mPublicMessageLayout.parent != null) {
                return
            }
            publicMessageContainerLayout.addView(mUserListManager.mPublicMessageLayout)
            mUserListManager.mPublicMessageLayout.show()
            beGone(publicMessageContainerLayout)
            publicMessageControlBtn.setImageResource(R.drawable.icon_live_class_expand)
            //如果课程为web课程，布局需要修改，名单不显示，讨论间距使用5，所以调整布局
            if (SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
                setMarginLeft(publicMessageContainerLayout, DisplayUtils.dp2px(context, 5f))
                beGone(studentGroupLayout)
            } else {
                beVisible(studentGroupLayout)
            }
            beVisible(publicMessageGroupLayout)
            // Both containers end up closed and only the header bars are shown.
            beGone(studentListContainerLayout)
            beGone(publicMessageContainerLayout)
            // The flag is set before the buttons are shown again, so that they take the 6 dp
            // margin next to the panel.
            mIsShowStudentLayout = true
            if (mIsShowHomeworkControlButton) {
                showHomeworkControlButton()
            }
            if(mIsShowVoiceControlButton) {
                showAudioControlButton()
            }
            if(mIsShowCountdownTimerControlButton) {
                showCountdownTimerButton()
            }
        } else {//收起课堂名单和讨论
            // After undocking, each view is shown or hidden by its own mIsSelected state rather
            // than by this layout.
            mUserListManager.mStudentContainerLayout.setIsOnDesktop(false)
            if (studentListContainerLayout.indexOfChild(mUserListManager.mStudentContainerLayout) != -1
            ) {
                studentListContainerLayout.removeView(mUserListManager.mStudentContainerLayout)
            }
            if (mUserListManager.mStudentContainerLayout.mIsSelected) {
                mUserListManager.mStudentContainerLayout.show()
            } else {
                mUserListManager.mStudentContainerLayout.hide()
            }

            mUserListManager.mPublicMessageLayout.setIsOnDesktop(false)
            if (publicMessageContainerLayout.indexOfChild(mUserListManager.mPublicMessageLayout) != -1) {
                publicMessageContainerLayout.removeView(mUserListManager.mPublicMessageLayout)
            }
            if (mUserListManager.mPublicMessageLayout.mIsSelected) {
                mUserListManager.mPublicMessageLayout.show()
            } else {
                mUserListManager.mPublicMessageLayout.hide()
            }
            beGone(studentGroupLayout)
            beGone(publicMessageGroupLayout)
            beGone(studentListContainerLayout)
            beGone(publicMessageContainerLayout)
            // The flag is cleared before the buttons are shown again, so that they move to the
            // userListWidth + 20 dp offset.
            mIsShowStudentLayout = false
            if (mIsShowHomeworkControlButton) {
                showHomeworkControlButton()
            }
            if(mIsShowVoiceControlButton) {
                showAudioControlButton()
            }
            if(mIsShowCountdownTimerControlButton) {
                showCountdownTimerButton()
            }
        }
    }

    /**
     * 展开动画
     */
    internal fun expandAnimation(animationView: View, onAnimationEnd: () -> Unit) {
        // Height grows from 0 to the screen height minus 80 dp over 300 ms: with 1760 px as the
        // target, the frame at value 0.5 sets 880 px.
        val height = DisplayUtils.getScreenHeightPixels(context)
        val animateHeight = height - DisplayUtils.dp2px(context, mViewMargin)
        beVisible(animationView)
        val animator = ValueAnimator.ofFloat(0.toFloat(), 1.toFloat())
        animator.duration = EXPAND_ANIMATION_DURATION
        // The listeners are attached after start(); frames that come later, and the end event,
        // still reach them.
        animator.start()
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            animationView.layoutParams.height = (animateHeight * value).toInt()
            animationView.requestLayout()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // The caller's callback runs once, after the last frame.
            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * 收起用户列表
     */
    fun pickupUserList() {
        //（1）如果该布局不可见或者课堂名单没展示则什么都不做
        if (!isVisible(this) || !mIsShowStudentLayout) return
        //（2）如果用户列表已经是收起状态则什么都不做
        if (!isVisible(studentListContainerLayout)) return
        //（3）收起用户列表
        mUserListManager.userListDidMinimize(mRealTimeManager)
        // This is the same close path as tapping the student bar, with the same manager notice and
        // icon change.
        pickupAnimation(studentListContainerLayout) {
            studentControlBtn.setImageResource(R.drawable.icon_live_class_expand)
        }
    }

    /**
     * 执行收起动画
     */
    internal fun pickupAnimation(animationView: View, onAnimationEnd: () -> Unit) {
        // The start height is screen - 80 dp - 30 dp, and it shrinks to 0 over 300 ms: 2000 - 240
        // - 90 = 1670 px at density 3. This is shorter than the 1760 px open height, so the first
        // frame jumps down.
        val height = DisplayUtils.getScreenHeightPixels(context)
        val topYPixels = height - DisplayUtils.dp2px(context, mViewMargin)
        val animateHeight = topYPixels - DisplayUtils.dp2px(context, 30f)
        beVisible(animationView)
        val animator = ValueAnimator.ofFloat(1.toFloat(), 0.toFloat())
        animator.duration = ZOOM_ANIMATION_DURATION_FAST
        animator.start()
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            animationView.layoutParams.height = (animateHeight * value).toInt()
            animationView.requestLayout()
            //收起到底后隐藏
            if (value == 0f) {
                beGone(animationView)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Android also calls onAnimationEnd after a cancel, so the callback can run even when
            // the height never reached 0 and the view was not made gone.
            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * 更新互动
     *
     * @param count 学生数量
     */
    fun updateInteractiveAreaNumberOfStudent(count: Int) {
        // Each update*Count method only puts the number into its label; there is no range check,
        // so 0 or a negative number is shown as it is.
        interactiveNumberTextView.text = "${count}人正在互动"
    }

    /**
     * 更新正式生人数
     */
    fun updateFormalCountOfStudent(count: Int) {
        formalStudentNumberTextView.text = "正式生${count}人"
    }

    /**
     * 更新作答人数
     */
    fun updateAnswerCountOfStudent(count: Int) {
        submitStudentCountTextView.text = "${count}人已提交"
    }

    /**
     * 更新签到人数
     */
    fun updateSignInCountOfStudent(count: Int) {
        singInTextView.text = "${count}人已签到"
    }

    /**
     * 更新语音状态
     */
    fun updateAudioState(state: String) {
        // The state text is shown as it is, as the label of the voice button.
        mVoiceControlButton.text = state
    }

    /**
     * 显示语音按钮
     */
    fun showAudioControlButton() {
        // The flag lets reShowView and relocation bring the voice layout back after a temporary
        // hide.
        mIsShowVoiceControlButton = true
        beVisible(mVoiceControlLayout)
    }

    /**
     * 隐藏语音按钮
     */
    fun hideAudioControlButton() {
        mIsShowVoiceControlButton = false
        beGone(mVoiceControlLayout)
    }

    // Returns the whole voice layout, not only its inner button.
    fun getAudioControlButton(): View = mVoiceControlLayout

    /**
     * 显示倒计时计时器
     */
    fun showCountdownTimerButton() {
        // The countdown button takes the far offset (userListWidth + 20 dp) only when neither the
        // student panel nor the homework button is shown; otherwise it sits 6 dp after them. For
        // example, userListWidth 300 px at density 2 gives 340 px.
        mIsShowCountdownTimerControlButton = true
        beVisible(mCountdownTimerControlButton)
        if(!mIsShowStudentLayout && !mIsShowHomeworkControlButton) {
            setMarginLeft(
                mCountdownTimerControlButton,
                SCDrawingDefines.userListWidth + DisplayUtils.dp2px(context, 20f)
            )
        } else {
            setMarginLeft(mCountdownTimerControlButton, DisplayUtils.dp2px(context, 6f))

        }
    }

    /**
     * 隐藏倒计时计时器
     */
    fun hideCountdownTimerButton() {
        // Clearing the flag stops reShowView and the other show methods from bringing the
        // countdown button back.
        mIsShowCountdownTimerControlButton = false
        beGone(mCountdownTimerControlButton)
    }
    fun getCountdownTimerControlView(): View = mCountdownTimerControlButton

    /**
     * 获取签到布局
     */
    fun getSignInControlView(): View = mSignInControlButton

    /**
     * 更新习题栏标题
     */
    fun updateHomeworkTitle(type: Int) {
        // Any other type leaves the title text unchanged.
        when (type) {
            TYPE_CHOICE_QUESTION -> homeworkTitleTextView.text = "选择题"
            TYPE_PICTURE_THE_ANSWER -> homeworkTitleTextView.text = "拍照答题"
        }
    }

    /**
     * 隐藏习题栏按钮
     */
    fun hideHomeworkControlButton() {
        // Hiding the homework button changes the countdown rule, so the countdown button is placed
        // again when it is shown.
        mIsShowHomeworkControlButton = false
        beGone(mHomeworkControlButton)
        if (mIsShowStudentLayout) {
            setMarginLeft(
                mHomeworkControlButton,
                SCDrawingDefines.userListWidth + DisplayUtils.dp2px(context, 20f)
            )
        }
        if(mIsShowCountdownTimerControlButton) {
            showCountdownTimerButton()
        }
    }

    /**
     * 显示习题栏按钮
     */
    fun showHomeworkControlButton() {
        // The homework button uses 6 dp next to the docked panel, or the far offset when no panel
        // is docked; then the countdown button is placed again.
        mIsShowHomeworkControlButton = true
        beVisible(mHomeworkControlButton)
        if (mIsShowStudentLayout) {
            setMarginLeft(mHomeworkControlButton, DisplayUtils.dp2px(context, 6f))
        } else {
            setMarginLeft(
                mHomeworkControlButton,
                SCDrawingDefines.userListWidth + DisplayUtils.dp2px(context, 20f)
            )
        }
        if(mIsShowCountdownTimerControlButton) {
            showCountdownTimerButton()
        }
    }

    /**
     * 获取习题栏的view
     */
    fun getHomeworkControlButton(): View = mHomeworkControlButton

    /**
     * 更新习题按钮view的位置
     */
    fun updateLocation(xDistance: Int) {
        // When no panel is docked, xDistance is added to a 20 dp base. The countdown button then
        // uses 6 dp if the homework button is shown, or the same base plus xDistance if it is not.
        // With the panel docked, both buttons use 6 dp and xDistance is ignored.
        if (mIsShowStudentLayout) {
            setMarginLeft(mHomeworkControlButton, DisplayUtils.dp2px(context, 6f))
            setMarginLeft(mCountdownTimerControlButton, DisplayUtils.dp2px(context, 6f))
        } else {
            setMarginLeft(
                mHomeworkControlButton,
                DisplayUtils.dp2px(context, 20f) + xDistance
            )
            if(mIsShowHomeworkControlButton) {
                setMarginLeft(
                    mCountdownTimerControlButton,
                    DisplayUtils.dp2px(context, 6f)
                )
            } else {
                setMarginLeft(
                    mCountdownTimerControlButton,
                    DisplayUtils.dp2px(context, 20f) + xDistance
                )
            }
        }
    }

    /**
     * 显示签到按钮
     */
    fun showSignInControlButton() {
        // Uses the same margin rule as the homework button, then places the countdown button
        // again.
        mIsShowSignInControlButton = true
        beVisible(mSignInControlButton)
        if (mIsShowStudentLayout) {
            setMarginLeft(mSignInControlButton, DisplayUtils.dp2px(context, 6f))
        } else {
            setMarginLeft(
                mSignInControlButton,
                SCDrawingDefines.userListWidth + DisplayUtils.dp2px(context, 20f)
            )
        }
        if(mIsShowCountdownTimerControlButton) {
            showCountdownTimerButton()
        }
    }

    /**
     * 隐藏签到按钮
     */
    fun hideSignIsButton() {
        // Only the sign-in flag and its visibility change; no margins are touched.
        mIsShowSignInControlButton = false
        beGone(mSignInControlButton)
    }

    /**
     * 更新新消息文案
     */
    fun updateNewMessage(newMessage:String) {
        // Both text updates set the label as given, with no formatting.
        newMessageTextView.text = newMessage
    }

    /**
     * 更新倒计时时间
     */
    fun updateCountdownTimerMessage(newMessage:String) {
        countdownTimerTextView.text = newMessage
    }

}
