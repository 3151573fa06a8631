/*
 * Shows a live-class sign-in panel with two lists, one for students not yet signed in and one for
 * students who have signed in, plus a countdown and one action button. initialize loads the
 * expected users into the not-signed-in map and clears the signed-in map. updateData then moves
 * each arriving user across and refreshes both lists and their title counts. startTimer begins a
 * once-per-second countdown on mHandler; when it passes zero, stopTimer switches the button to its
 * selected end state and hands the signed-in users to the callback. The countdown is held while
 * the view is detached and resumed when it is attached again.
 */
package com.dalvator.teacher.modules.live.exercises.signin

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setMarginBottom
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import kotlinx.android.synthetic.main.view_live_class_sign_in_panel_layout.view.*

class SCSignInLayout : ConstraintLayout {
    // Receives the minimize, finish and data callbacks; it stays null until initialize runs, so
    // the safe calls do nothing before that.
    private var mActionCallBack: SCSignInInterface? = null
    // Signed-in users keyed by userId as Int; a repeat sign-in overwrites the same key instead of
    // adding a row.
    private val mInUserSp = SparseArray<SCSignInBean>()
    // Users still expected to sign in, keyed the same way; an entry leaves this map when that user
    // signs in.
    private val mOutUserSp = SparseArray<SCSignInBean>()
    var mEntityId: Long = 0
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_sign_in_panel_layout, this)
        // Width is 60% of the screen width, so 1080 px gives 648 px, at full height; these are
        // RelativeLayout params, so the centering rule takes effect only inside a RelativeLayout
        // parent.
        val layoutParams = RelativeLayout.LayoutParams((DisplayUtils.getScreenWidthPixels(context) * 0.6).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        this.layoutParams = layoutParams
        setMarginTop(DisplayUtils.dp2px(context, 20f))
        setMarginBottom(DisplayUtils.dp2px(context, 20f))
        mInUserListAdapter = SCSignInLayoutStudentAdapter(mutableListOf<SCSignInBean>(), context)
        inUserRecycleView.layoutManager = LinearLayoutManager(context)
        inUserRecycleView.addItemDecoration(DividerDecoration())
        inUserRecycleView.adapter = mInUserListAdapter
        // Each list starts empty with its footer removed; initialize fills both lists.
        mInUserListAdapter!!.removeFooterView()

        mOutUserListAdapter = SCSignInLayoutStudentAdapter(mutableListOf<SCSignInBean>(), context)
        outUserRecycleView.layoutManager = LinearLayoutManager(context)
        outUserRecycleView.addItemDecoration(DividerDecoration())
        outUserRecycleView.adapter = mOutUserListAdapter
        mOutUserListAdapter!!.removeFooterView()
        initListener()
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
        // In an Activity, clicking minimizes while the countdown runs and ends the exercise once
        // stopTimer has selected the button; in any other context, every click ends the exercise.
        completeButton.setNoDoubleClickCallback {
            val context = context
            if (context is Activity) {
                if (completeButton.isSelected) {
                    exit()
                } else {
                    mActionCallBack?.minimizeCallBack()
                }
            } else {
                exit()
            }
        }
    }

    private fun exit() {
        // The panel is hidden first, then mEntityId is reported so the caller knows which exercise
        // finished.
        hide()
        mActionCallBack?.completePracticeCallBack(mEntityId)
    }

    fun getTypeMark(): Int {
        return 3
    }

    fun getNumberOfSubmittedStudent(): Int {
        // Counts only signed-in users, read from the map that updateData fills.
        return mInUserSp.size()
    }

    fun getOptionsNumber(): Int {
        return 1
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

    /**
     * 初始化触发显示结果界面状态
     */
    fun initialize(
            pictureAnswerInterface: SCSignInInterface,
            answerUsers: ArrayList<SCSignInBean>,
            durationTime: Int,
            entityId: Long
    ) {
        // Both maps are cleared so a repeated initialize starts fresh; duplicate userIds in
        // answerUsers collapse to one map entry, but the out list adapter still receives the full
        // list.
        mOutUserSp.clear()
        mInUserSp.clear()
        answerUsers.forEach {
            mOutUserSp.put(it.userId.toInt(), it)
        }
        mActionCallBack = pictureAnswerInterface
        mEntityId = entityId
        // mTime holds the remaining seconds; startTimer must be called afterwards to begin
        // counting.
        mTime = durationTime
        mOutUserListAdapter?.setData(answerUsers)
        mInUserListAdapter?.setData(mInUserSp.toArrayList<SCSignInBean>())
        outListTitleTV.text = "未签到学生(" + mOutUserSp.size() + ")"
        inListTitleTV.text = "已签到学生(" + mInUserSp.size() + ")"
    }

    /**
     * 开始答题
     */
    fun startTimer() {
        // Pending ticks are removed first so repeated calls do not run two countdowns; the first
        // tick runs at once, so 90 seconds shows 01:29 straight away.
        mHandler.removeMessages(MSG_TIME)
        mHandler.sendEmptyMessage(MSG_TIME)
        completeButton.text = "最小化"
        completeButton.isSelected = false
    }

    private var mInUserListAdapter: SCSignInLayoutStudentAdapter? = null
    private var mOutUserListAdapter: SCSignInLayoutStudentAdapter? = null

    /**
     * 停止答题
     */
    private fun stopTimer() {
        completeButton.text = "结束"
        completeButton.isSelected = true
        // Clears every pending message so no further tick runs, then passes the signed-in users to
        // the callback.
        mHandler.removeCallbacksAndMessages(null)
        mActionCallBack?.onDataFinish(mInUserSp.toArrayList<SCSignInBean>())
    }

    /**
     * 更新数据
     */
    fun updateData(newAnswerBean: SCSignInBean) {


        // A user found in the out map keeps the bean already stored there; an unknown user is
        // stored with the incoming bean, so sign-ins from users not given to initialize still
        // count.
        val userId = newAnswerBean.userId.toInt()
        val findSCSignInBean = mOutUserSp[userId]
        if (findSCSignInBean == null) {
            mInUserSp.put(userId, newAnswerBean)
        } else {
            mInUserSp.put(userId, findSCSignInBean)
        }
        // Removing an unknown user changes nothing; both lists are then rebuilt from the maps.
        mOutUserSp.remove(userId)
        outListTitleTV.text = "未签到学生(" + mOutUserSp.size() + ")"
        inListTitleTV.text = "已签到学生(" + mInUserSp.size() + ")"

        mInUserListAdapter?.setData(mInUserSp.toArrayList<SCSignInBean>())
        mOutUserListAdapter?.setData(mOutUserSp.toArrayList<SCSignInBean>())

    }

    /**
     * create a name textview
     */
    private fun createView(userId: Long, userName: String): TextView {
        val nameTv = LayoutInflater.from(context)
                .inflate(R.layout.live_class_view_picture_answer_user_name, null) as TextView
        nameTv.text = userName
        nameTv.tag = userId
        val layoutH = DisplayUtils.dp2px(context, TEXTVIEW_HEIGHT)
        val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                layoutH
        )
        nameTv.layoutParams = lp
        return nameTv
    }

    /**
     * add animation
     */
    private fun addAnimation(groupView: LinearLayout, currentHeight: Int, childView: TextView) {
        val oeTo: Int = DisplayUtils.dp2px(context, 16)
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.duration = 200L
        animator.start()
        animator.addUpdateListener { animation ->

            val fraction = animation.animatedValue.toString().toFloat()
            val h = currentHeight + (oeTo * fraction).toInt()
            groupView.adjustHeight(h)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator) {
                groupView.addView(childView)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        animator.start()


    }

    /**
     * reduce animation
     */
    private fun reduceAnimation(groupView: LinearLayout, currentHeight: Int) {
        val oeTo: Int = DisplayUtils.dp2px(context, 16)
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.duration = 200L
        animator.start()
        animator.addUpdateListener { animation ->

            val fraction = animation.animatedValue.toString().toFloat()
            val h = currentHeight - (oeTo * fraction).toInt()
            groupView.adjustHeight(h)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        animator.start()


    }


    var mTime = 0
    var mIsMinimized = true
    private var mTimerPaused = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only a pending tick marks the timer as paused, so a finished or never-started timer
        // stays stopped after reattach.
        if (mHandler.hasMessages(MSG_TIME)) {
            mTimerPaused = true
            mHandler.removeMessages(MSG_TIME)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mTimerPaused) {
            mTimerPaused = false
            // Resumes one second later with mTime unchanged since the detach.
            mHandler.sendEmptyMessageDelayed(MSG_TIME, MSG_TIME_DELSY)
        }
    }

    // counts the remaining time down once per second
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {

                MSG_TIME -> {
                    // The time is decremented before formatting, so mTime 65 becomes 64 and shows
                    // 01:04; parts below 10 are zero-padded.
                    mTime--
                    var minute = mTime / 60
                    var second = mTime % 60
                    val minStr = if (minute >= 10) minute.toString() else "0" + minute
                    val secondStr = if (second >= 10) second.toString() else "0" + second

                    // When the decrement goes below zero, as when 0 becomes -1, the time is pinned
                    // at 0 and the timer stops without scheduling another tick.
                    if (mTime >= 0) {
                        timeTV.text = "$minStr:$secondStr"
                        sendEmptyMessageDelayed(MSG_TIME, MSG_TIME_DELSY)
                    } else {
                        mTime = 0
                        stopTimer()
                    }
                    // Runs on every tick, including the final one where mTime was just reset to 0;
                    // SCDataModelBean.mOngoingCourse must be non-null here or the !! throws.
                    if (mTime % 3 == 0) {
                        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
                    }
                }
            }
        }

    }

    companion object {
        const val MORES_TRING = "..."
        const val TEXTVIEW_HEIGHT = 16
        /**
         * MSG_TIME is the only message the handler acts on; MSG_TIME_DELSY is the tick interval in
         * milliseconds.
         */
        const val MSG_TIME = 0
        const val MSG_TIME_DELSY = 1000L
    }

}
