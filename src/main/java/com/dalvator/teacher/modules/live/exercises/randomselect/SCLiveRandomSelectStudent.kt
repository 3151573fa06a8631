/*
 * Runs a random student picker inside a live class view. A start tap reports every student's user
 * id, then a main-thread handler re-runs randomSelect every 100 ms, showing a random student's
 * remark name each time. A stop tap only sets mIsStopRandomSelect; the next queued tick sees it
 * and reports the last student shown, up to 100 ms after the tap. Three container layouts mark the
 * start, running and ended states, with one visible at a time. init must supply the callback and
 * the student list.
 */
package com.dalvator.teacher.modules.live.exercises.randomselect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import kotlinx.android.synthetic.main.view_live_class_random_select.view.*

class SCLiveRandomSelectStudent : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var mRandomSelectInterface: SCRandomSelectInterface? = null
    // Held by reference from init; while null, ticks keep running but no student is shown.
    private var mAllStudents: ArrayList<ParticipantBean>? = null
    private var mIsStopRandomSelect: Boolean = false
    // Last student shown; it stays set after stopping so the stop report and the up-stage tap can
    // use it.
    private var mCurIsSelectStudent: ParticipantBean? = null
    private val mHandler = Handler(Looper.getMainLooper())
    // True while mTickRunnable is queued on mHandler, so a restart knows it must cancel it.
    private var mTickPending: Boolean = false
    private val mTickRunnable = Runnable {
        // Cleared before running so that randomSelect can queue the next tick itself.
        mTickPending = false
        randomSelect()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_random_select, this)
        initView()
    }

    private fun initView() {
        initListener()
        mStartContainerLayout.beVisible()
        mStopRandomContainerLayout.beInvisible()
        mEndRandomContainerLayout.beInvisible()
    }

    private fun initListener() {
        mStartRandomTV.setNoDoubleClickCallback {
            startSelectImmediate()
        }
        mStartCloseRandomTV.setNoDoubleClickCallback {
            stopSelectImmediate()
            mRandomSelectInterface?.onCloseRandomSelect()
        }
        mStopRandomTV.setNoDoubleClickCallback {
            stopSelectImmediate()
        }
        mReSelectTV.setNoDoubleClickCallback {
            startSelectImmediate()
        }
        mUpStageTV.setNoDoubleClickCallback {
            // Does nothing until at least one tick has shown a student.
            if (mCurIsSelectStudent != null) {
                mRandomSelectInterface?.onUpStageStudent(mCurIsSelectStudent!!)
            }
        }
        mEndCloseRandomTV.setNoDoubleClickCallback {
            stopSelectImmediate()
            mRandomSelectInterface?.onCloseRandomSelect()
        }
    }

    fun init(handler: SCRandomSelectInterface, students: ArrayList<ParticipantBean>) {
        mRandomSelectInterface = handler
        mAllStudents = students
    }

    private fun startSelectImmediate() {
        // A queued tick here means the previous run has not yet reported; if that run was stopped,
        // report its result now rather than drop it when the tick is cancelled.
        if (mTickPending) {
            mHandler.removeCallbacks(mTickRunnable)
            mTickPending = false
            if (mIsStopRandomSelect) randomSelect()
        }
        mIsStopRandomSelect = false
        mStartContainerLayout.beInvisible()
        mStopRandomContainerLayout.beVisible()
        mEndRandomContainerLayout.beInvisible()
        val ids = arrayListOf<String>()
        mAllStudents?.forEach {
            // A missing user id is sent as an empty string, keeping one entry per student.
            ids.add(it.userBriefInfo?.userId ?: "")
        }
        mRandomSelectInterface?.onStartRandom(ids)
        randomSelect()
    }

    private fun stopSelectImmediate() {
        mIsStopRandomSelect = true
        mStartContainerLayout.beInvisible()
        mStopRandomContainerLayout.beInvisible()
        mEndRandomContainerLayout.beVisible()
    }

    // Shows a new random student every 100 ms until stopped, then reports the last one shown
    private fun randomSelect() {
        if (!mIsStopRandomSelect) {
            val randomPosition = (Math.random() * 1000).toInt()
            val dataSize = mAllStudents?.size
            // Example: 7 students and randomPosition 523 give 523 % 7 = 5; a null or empty list
            // divides by 1 instead, giving 0.
            val mSelectPosition = Math.abs(randomPosition % (dataSize?.takeIf { it > 0 } ?: 1))
            // Elvis binds before <, so a null list compares 0 < 0 and selects nothing, as does an
            // empty one.
            val canSelect = mSelectPosition < mAllStudents?.size ?: 0
            if (canSelect) {
                mCurIsSelectStudent = mAllStudents?.get(mSelectPosition)
                mSelectStudentTV.text = mCurIsSelectStudent?.getUserRemarkName()
            }
            mTickPending = true
            mHandler.postDelayed(mTickRunnable, 100L)
        } else {
            if (mCurIsSelectStudent != null && mRandomSelectInterface != null) {
                mRandomSelectInterface?.onStopRandomSelect(mCurIsSelectStudent!!)
            }
        }
    }
}
