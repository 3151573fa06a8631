/*
 * A draggable countdown panel for a live class that shows the time left either as four digit cells
 * or as a clock face with a rotating pointer and a mask. initData sets the total, style, title and
 * pointer refresh rate, and the start button then moves the stored state through not started,
 * running, paused and completed, reporting each step through the callback given to initData. In
 * clock style the view drives itself with a coroutine ticking several times a second, while number
 * style advances only when a caller invokes updateTimePerSecond once a second. Both paths end in
 * refreshTimerView, which formats mm:ss and switches to completed at zero. A ViewDragHelper lets
 * the user drag the countdownTimeView child inside the padding and keeps it where it is dropped.
 */
package com.dalvator.teacher.modules.live.panels.countdown

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

import kotlin.math.max
import kotlin.math.min

class SCCountdownTimerLayout : FrameLayout {

    /**
     * Values 1 to 4 are the only ones ever stored in mCountdownTimeState; 5 to 7 are only passed
     * to the callback as events.
     */
    companion object{
        const val COUNTDOWN_STYLE_NUMBER = 1//倒计时样式，数字
        const val COUNTDOWN_STYLE_CLOCK = 2//倒计时样式, 钟表

        const val COUNTDOWN_NOT_STARTED = 1//倒计时未开始,点击后启动计时
        const val COUNTDOWN_HAS_BEGUN = 2//倒计时已开始,点击后暂停计时
        const val COUNTDOWN_TO_SUSPEND = 3//倒计时已暂停,点击后在启动计时
        const val COUNTDOWN_HAS_BEEN_COMPLETED = 4//倒计时已完成,点击后重新设置
        const val COUNTDOWN_RE_SETTING = 5//倒计时需要重新设置,上层可弹出下一层界面重新设置
        const val COUNTDOWN_CLICK_MINIMIZE = 6//点击最小化
        const val COUNTDOWN_FINISH = 7//点击完成,退出倒计时界面

        /**
         * Pointer steps per second for clock style. initData gives shorter totals more steps, so a
         * 60 s countdown runs 1200 ticks of 50 ms while 200 s runs 200 ticks of 1000 ms.
         */
        const val ROTE_OF_CLOCK1 = 20
        const val ROTE_OF_CLOCK2 = 10
        const val ROTE_OF_CLOCK3 = 2
        const val ROTE_OF_CLOCK4 = 1
    }

    var mIsMinimized: Boolean = false
    /**
     * Kept unchanged after initData and returned by getTimeCountTotalTime; mDurationTime is the
     * value that counts down.
     */
    var mTotalCountdownTime = 0 //总时间 秒
    var mDurationTime = 0 //剩余时长 秒

    //type类型 1 为数字倒计时 ,2 为钟表倒计时 重点为钟表倒计时
    private var mStyleType = COUNTDOWN_STYLE_NUMBER

    private var mCountdownTimeState = COUNTDOWN_NOT_STARTED
    private var mStateOfCountDownTimer: ((Int) -> Unit)? = null
    private lateinit var mViewDragHelper: ViewDragHelper
    var mTimeMessage: String = ""
    /**
     * Pointer degrees per tick, so that the full remaining tick count maps to one 360 degree turn.
     */
    var mDegreesEach = 0f
    /**
     * The running clock job; null means none exists. Pausing and finishing cancel it and clear it,
     * so resuming always builds a new job.
     */
    private var mAsync: Deferred<Unit>? = null
    /**
     * Clock ticks left, recomputed from mDurationTime each time a job starts.
     */
    private var mRemainingTime = 0
    private var mTitleTypePosition = 0

    //刷新频率 默认是秒 一秒n次
    private var mCurrentRote = ROTE_OF_CLOCK1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout must be inflated before initialize, because the listeners and drag callback look
     * up the inflated children by id.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view: View = LayoutInflater.from(getContext()).inflate(R.layout.view_live_class_countdown_time, this)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initialize()
    }

    /**
     * Must run before the start button is used: it resets the state to not started and redraws, so
     * calling it again restarts the countdown setup.
     */
    fun initData(titleTypePosition: Int, durationTime: Int, styleType: Int, stateOfCountDownTimer:((Int)->Unit)){
        mTotalCountdownTime = durationTime
        mDurationTime = durationTime
        mStateOfCountDownTimer = stateOfCountDownTimer
        mStyleType = styleType
        mTitleTypePosition = titleTypePosition
        if(mStyleType == COUNTDOWN_STYLE_CLOCK){
            findViewById<LinearLayout>(R.id.style1Layout).beGone()
            findViewById<RelativeLayout>(R.id.style2Layout).beVisible()
            // For example, 90 s falls in 61..120 and gets 10 steps per second. Number style keeps
            // the current rate, which does not matter because only clock style reads it.
            when(durationTime){
                in 0..60 -> mCurrentRote= ROTE_OF_CLOCK1
                in 61..120 -> mCurrentRote = ROTE_OF_CLOCK2
                in 121..180 -> mCurrentRote = ROTE_OF_CLOCK3
                in 181..Int.MAX_VALUE -> mCurrentRote = ROTE_OF_CLOCK4
            }
        }else{
            findViewById<LinearLayout>(R.id.style1Layout).beVisible()
            findViewById<RelativeLayout>(R.id.style2Layout).beGone()
        }
        when(mTitleTypePosition){
            0 -> findViewById<TextView>(R.id.titleTV).text = context.getStringExt(R.string.count_down_title_1)
            1 -> findViewById<TextView>(R.id.titleTV).text = context.getStringExt(R.string.count_down_title_2)
            2 -> findViewById<TextView>(R.id.titleTV).text = context.getStringExt(R.string.count_down_title_3)
        }
        mCountdownTimeState = COUNTDOWN_NOT_STARTED
        findViewById<Button>(R.id.startTimerButton).text = "开始"
        // With 90 s at rate 10 this is 360 / 900 = 0.4 degrees per tick. A float division is used
        // so totals that do not divide 360 still turn exactly once.
        mDegreesEach = 360 / (durationTime * mCurrentRote).toFloat()
        //刷新布局
        refreshTimerView()
    }

    /**
     * Uses the whole seconds left, so a resumed job starts at the beginning of the current second.
     * At 90 s and rate 10 it schedules 900 ticks of 100 ms each.
     */
    private fun startClock(){
        mRemainingTime = mDurationTime * mCurrentRote
        val count = mRemainingTime
        // Runs in the hosting activity's scope on the main thread, so view updates are allowed
        // inside the loop. The cast needs the view to sit in a BaseActivity.
        mAsync = (context as BaseActivity).async(Dispatchers.Main){
            repeat(count){
                //对不是钟表样式的进行优化
                if(mStyleType != COUNTDOWN_STYLE_CLOCK){
                    Logger.d("倒计时  mAsync  还在运行")
                    cancel()
                    mAsync = null
                    return@async
                }
                delay((1000/mCurrentRote).toLong())
                //秒针剩余刷新次数
                mRemainingTime --
                //总时长的进度
                if((it + 1) % mCurrentRote == 0){
                    mDurationTime --
                }
                //判断倒计时是否结束
                if(mRemainingTime == 0){
                    mDurationTime = 0
                }
                updateClockView()
                refreshTimerView()
                // The job cancels itself at zero, so the completed event is not sent again.
                if(mDurationTime == 0){
                    mAsync!!.cancel()
                    mAsync = null
                }
            }
        }
    }

    /**
     * The angle shrinks with the ticks left, for example 899 ticks × 0.4 = 359.6 degrees after the
     * first tick of a 90 s run, reaching 0 at the end.
     */
    private fun updateClockView(){
        if (mStyleType == COUNTDOWN_STYLE_CLOCK){
            val currentRotation = mRemainingTime * mDegreesEach
            findViewById<ImageView>(R.id.liveTimePointerImageView).rotation = currentRotation
            findViewById<SCCountdownMaskView>(R.id.mMaskView).updateDegree(currentRotation)
        }
    }

    private fun initialize(){
        initView()
        initListener()
    }

    fun show(){
        this.beVisible()
    }

    fun hide(){
        this.beGone()
    }

    private fun initListener(){
        findViewById<Button>(R.id.minimizeButton).setNoDoubleClickCallback {
            mStateOfCountDownTimer?.invoke(COUNTDOWN_CLICK_MINIMIZE)
        }
        findViewById<Button>(R.id.finishButton).setNoDoubleClickCallback {
            mStateOfCountDownTimer?.invoke(COUNTDOWN_FINISH)
            mAsync?.cancel()
            mAsync = null
        }
        // Each press advances the stored state and reports it. Completed does not change the
        // state; it only asks the caller to set the countdown up again.
        findViewById<Button>(R.id.startTimerButton).setNoDoubleClickCallback {
            when(mCountdownTimeState){
                COUNTDOWN_NOT_STARTED ->{
                    mCountdownTimeState = COUNTDOWN_HAS_BEGUN
                    findViewById<Button>(R.id.startTimerButton).text = "暂停"
                    mStateOfCountDownTimer?.invoke(COUNTDOWN_HAS_BEGUN)
                    // Number style starts no job here; its seconds come from updateTimePerSecond,
                    // which checks needUpdateTimer.
                    if (mStyleType == COUNTDOWN_STYLE_CLOCK) {
                        if(mAsync == null){
                            startClock()
                        }
                        mAsync?.start()
                    }
                }
                // Pause drops the job rather than suspending it; mDurationTime keeps the whole
                // seconds left.
                COUNTDOWN_HAS_BEGUN -> {
                    mAsync?.cancel()
                    mAsync = null
                    mCountdownTimeState = COUNTDOWN_TO_SUSPEND
                    findViewById<Button>(R.id.startTimerButton).text = "开始"
                    mStateOfCountDownTimer?.invoke(COUNTDOWN_TO_SUSPEND)
                }
                // Resume builds a fresh job from the seconds left, with the same rate and degrees
                // per tick as before.
                COUNTDOWN_TO_SUSPEND -> {
                    if (mStyleType == COUNTDOWN_STYLE_CLOCK) {
                        if(mAsync == null){
                            startClock()
                        }
                        mAsync?.start()
                    }
                    mCountdownTimeState = COUNTDOWN_HAS_BEGUN
                    findViewById<Button>(R.id.startTimerButton).text = "暂停"
                    mStateOfCountDownTimer?.invoke(COUNTDOWN_HAS_BEGUN)
                }
                COUNTDOWN_HAS_BEEN_COMPLETED -> mStateOfCountDownTimer?.invoke(COUNTDOWN_RE_SETTING)
            }
        }
    }

    /**
     * Per-second tick for number style, expected to be called by an outside timer. It does nothing
     * in clock style, before the start, while paused, after completion or at zero.
     */
    fun updateTimePerSecond(){
        if (mStyleType == COUNTDOWN_STYLE_CLOCK){
            return
        }
        if(!needUpdateTimer()){
            return
        }
        if(mDurationTime>0){
            mDurationTime--
        }
        refreshTimerView()
    }

    private fun refreshTimerView(){
        // Also runs when initData gets zero, so a zero-length countdown is reported as completed
        // at once.
        if(mDurationTime == 0){
            mCountdownTimeState = COUNTDOWN_HAS_BEEN_COMPLETED
            findViewById<Button>(R.id.startTimerButton).text = "重新设置"
            mStateOfCountDownTimer?.invoke(COUNTDOWN_HAS_BEEN_COMPLETED)
        }
        if(mDurationTime>=0){
            val minute = mDurationTime/60
            val second = mDurationTime%60
            // 125 s gives minute 2 and second 5, padded to "02:05".
            val minuteText = if(minute >= 10 ) "$minute" else "0$minute"
            val secondText = if(second >= 10 ) "$second" else "0$second"
            mTimeMessage = "$minuteText:$secondText"
            if (mStyleType == COUNTDOWN_STYLE_CLOCK){
                findViewById<TextView>(R.id.timeTextView).text = "倒计时  $mTimeMessage"
            }else{
                // The two-character padded texts fill the four cells in order, for example
                // '0','2','0','5'.
                val minuteDigits = minuteText.toCharArray()
                val secondDigits = secondText.toCharArray()
                findViewById<TextView>(R.id.timePosition1).text = "${minuteDigits[0]}"
                findViewById<TextView>(R.id.timePosition2).text = "${minuteDigits[1]}"
                findViewById<TextView>(R.id.timePosition3).text = "${secondDigits[0]}"
                findViewById<TextView>(R.id.timePosition4).text = "${secondDigits[1]}"
            }
        }
    }

    fun getTimerMessage():String{
        return mTimeMessage
    }

    fun needUpdateTimer(): Boolean{
        // True only while running with time left, which is the only case in which
        // updateTimePerSecond counts down.
        return mCountdownTimeState != COUNTDOWN_NOT_STARTED && mCountdownTimeState != COUNTDOWN_TO_SUSPEND && mCountdownTimeState != COUNTDOWN_HAS_BEEN_COMPLETED && mDurationTime > 0
    }

    //0：未开始 1：开始计时 2：结束计时
    fun getTimeCountDownState(): Int{
        // Maps the internal states to 0 not started, 1 running and 2 stopped, with paused and
        // completed both given as stopped.
        return when(mCountdownTimeState){
            COUNTDOWN_NOT_STARTED -> 0
            COUNTDOWN_HAS_BEGUN -> 1
            COUNTDOWN_TO_SUSPEND, COUNTDOWN_HAS_BEEN_COMPLETED -> 2
            else -> 0
        }
    }

    //0：数字 1：钟表
    fun getTimeCountDownStyle(): Int{
        return if(mStyleType == COUNTDOWN_STYLE_CLOCK) 1 else 0
    }

    fun getTimeCountTotalTime(): Int{
        return mTotalCountdownTime
    }

    /**
     * Uses the same index-to-string mapping as initData and returns an empty string for any other
     * index.
     */
    fun getTimeCountTitle(): String{
        return when (mTitleTypePosition) {
            0 -> context.getStringExt(R.string.count_down_title_1)
            1 -> context.getStringExt(R.string.count_down_title_2)
            2 -> context.getStringExt(R.string.count_down_title_3)
            else -> ""
        }
    }

    /**
     * The helper already exists here because initialize runs in the constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // 设置可以拖动所有边缘
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    private fun initView(){
        // A sensitivity of 1.0 keeps the helper's default touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
    }

    /**
     * Skipping layout while a child is captured stops a relayout from snapping the panel back to
     * its layout position in the middle of a drag.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // 拖动中不重新布局
        if (mViewDragHelper.capturedView != null) return

        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Keeps settle animations running frame by frame until the helper reports that it is done.
     */
    override fun computeScroll() {
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * The helper intercepts only when the touch is over the visible panel; other touches pass
     * through as normal.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isViewUnder(ev)){
            mViewDragHelper.shouldInterceptTouchEvent(ev)
        }else{
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Touches over the panel are always consumed, and any exception from the helper is discarded.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isViewUnder(event)) {
            try{
                mViewDragHelper.processTouchEvent(event)
            }catch (e: Exception){}
            true
        } else{
            super.onTouchEvent(event)
        }
    }

    /**
     * A hidden panel can never be dragged, since this returns false.
     */
    private fun isViewUnder(ev: MotionEvent): Boolean{
        return if(findViewById<LinearLayout>(R.id.countdownTimeView).isVisible()){
            mViewDragHelper.isViewUnder(findViewById<LinearLayout>(R.id.countdownTimeView), ev.x.toInt(), ev.y.toInt())
        }else{
            false
        }
    }

    inner class Callback : ViewDragHelper.Callback(){
        /**
         * Only the countdown panel can be captured; other children are ignored.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == findViewById<LinearLayout>(R.id.countdownTimeView)
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        /**
         * With width 1000, child width 300 and padding 20, left is held between 20 and 680, so a
         * request of 900 becomes 680. The right bound reuses the left padding.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int,
                                                 dx: Int): Int {
            val leftBound: Int = paddingLeft
            val rightBound: Int = width - child.width - leftBound
            return min(max(left, leftBound), rightBound)
        }

        /**
         * Same clamp vertically, using the top padding on both sides.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound: Int = paddingTop
            val bottomBound: Int = height - child.height - topBound
            return min(max(top, topBound), bottomBound)
        }

        /**
         * A positive range is needed for the helper to allow vertical drags at all.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            // 这个方法直接影响视图纵向滑动效果。child：当前触摸的view
            // 返回任意值都可以，只要是大于0
            return measuredHeight - child.measuredHeight;
        }

        /**
         * A positive range is needed for the helper to allow horizontal drags at all.
         */
        override fun getViewHorizontalDragRange(child: View): Int {
            // 这个方法直接影响视图横向滑动效果。child：当前触摸的view
            // 返回任意值都可以，只要是大于0
            return measuredWidth - child.measuredWidth;
        }

        // 释放位置
        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            // Saving the drop point as margins with no gravity lets the next layout pass keep the
            // panel where it was released.
            if (child.id == com.dalvator.wuyiteacher.R.id.countdownTimeView) {
                // 松开手指时，记录子view当前位置
                val lp: FrameLayout.LayoutParams = child.layoutParams as FrameLayout.LayoutParams
                lp.gravity = Gravity.NO_GRAVITY
                lp.topMargin = child.top
                lp.leftMargin = child.left

                // 重新设置
                child.layoutParams = lp

                // 刷新
                postInvalidateOnAnimation()
            }
        }
    }
}
