/*
 * Turns a press-and-hold on recordButton into recording callbacks for an
 * OnRecordStateChangeListener, showing an animation while the button is held and a cancel target
 * the finger can slide onto. Each constructor inflates view_record_voice into this layout and then
 * calls initListener, which records layout positions and installs the touch handler. The touch
 * handler and isInCancelView share mCancelRect and mRecordButtonTop. On MOVE the cancel image and
 * text switch state, and on UP the lift position chooses onCancelRecord or onStopRecord.
 * updateRecordTime and hideTipView only change the displayed text.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout

import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.onGlobalLayout
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_record_voice.view.*

class RecordVoiceLayout : LinearLayout {
    // Optional; while it is null, touches still update the UI but no callbacks fire.
    private var mListener: OnRecordStateChangeListener? = null
    // Hit area for cancelling, taken from cancelImg's bounds; it stays null until the first press.
    private var mCancelRect: Rect? = null
    // Vertical offset of recordButton within this layout, null until the nested layout callbacks
    // run; it shifts touch Y, which is relative to the button, into the space compared against
    // mCancelRect.
    private var mRecordButtonTop: Int? = null

    constructor(context: Context) : super(context) {
        // Inflation must come before initListener, because initListener reaches the inflated child
        // views.
        LayoutInflater.from(context).inflate(R.layout.view_record_voice, this)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_record_voice, this)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_record_voice, this)
        initListener()
    }

    private fun initListener() {
        recordAnimationIV.loadFromUrl(R.drawable.img_record_voice_anim)

        recordButton.text = "按住  说话"

        // The sum is taken inside both callbacks so both tops come from laid-out views; for
        // example, a button top of 20 inside a recordLayout at top 300 gives 320.
        recordButton.onGlobalLayout {
            recordLayout.onGlobalLayout {
                mRecordButtonTop = recordButton.top + recordLayout.top
                Logger.d("mRecordButtonTop =    $mRecordButtonTop")
            }
        }

        recordButton.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    recordButton.isSelected = true
                    recordButton.text = "松开  结束"
                    mListener?.onStartRecord()
                    cancelImg.setImageResource(R.drawable.record_cancel_normal)
                    recordAnimationLayout.beVisible()
                    // The rect is allocated once, on the first press, and its bounds are filled
                    // only when the layout callback runs; until then it keeps its default bounds.
                    if (mCancelRect == null) {
                        mCancelRect = Rect()
                        cancelImg.onGlobalLayout {
                            mCancelRect!!.left = cancelImg.left
                            mCancelRect!!.right = cancelImg.right
                            mCancelRect!!.top = cancelImg.top
                            mCancelRect!!.bottom = cancelImg.bottom
                            Logger.d("cancelRect left=${mCancelRect!!.left} right=${mCancelRect!!.right} top=${mCancelRect!!.top} bottom=${mCancelRect!!.bottom}")
                        }
                    }
                }
                // Every press ends in exactly one of onCancelRecord or onStopRecord, decided by
                // where the finger is lifted, or onCancelRecord when the gesture is cancelled.
                MotionEvent.ACTION_UP -> {
                    recordButton.isSelected = false
                    cancelTV.beInvisible()
                    recordAnimationLayout.beGone()
                    recordButton.text = "按住  说话"
                    //触摸点在取消录制的范围内
                    if (isInCancelView(event.x, event.y)) {
                        mListener?.onCancelRecord()
                    } else {
                        mListener?.onStopRecord()
                    }
                }
                // Resets the UI the same way as UP, but always reports a cancel whatever the
                // finger position.
                MotionEvent.ACTION_CANCEL -> {
                    recordButton.isSelected = false
                    cancelTV.beInvisible()
                    recordAnimationLayout.beGone()
                    recordButton.text = "按住  说话"
                    mListener?.onCancelRecord()
                }
                // Only updates the cancel indicator; no listener call happens until the gesture
                // ends.
                MotionEvent.ACTION_MOVE -> {
                    if (isInCancelView(event.x, event.y)) {
                        cancelTV.beVisible()
                        cancelImg.setImageResource(R.drawable.record_cancel_selecte)
                    } else {
                        cancelTV.beInvisible()
                        cancelImg.setImageResource(R.drawable.record_cancel_normal)
                    }
                }
            }
            // Consuming every event keeps the rest of the gesture (MOVE, UP, CANCEL) coming to
            // this listener.
            return@setOnTouchListener true
        }
    }


    fun hideTipView() {
        tipTextView.beInvisible()
    }

    /**
     * 触摸点在取消录制的范围内
     */
    private fun isInCancelView(touchX: Float, touchY: Float): Boolean {
        // Stays false until both fields are set and the offset is positive, so a press released
        // before layout completes is reported as a stop, not a cancel.
        var inCancelView = false
        if (mCancelRect != null && mRecordButtonTop != null) {
            if (mRecordButtonTop!! > 0) {
                // X is compared as given, while Y is shifted by mRecordButtonTop; with an offset
                // of 320, a touch at y = -150 maps to 170 and matches when the rect spans 170
                // vertically.
                if (touchX >= mCancelRect!!.left
                    && touchX <= mCancelRect!!.right
                    && touchY + mRecordButtonTop!! >= mCancelRect!!.top
                    && touchY + mRecordButtonTop!! <= mCancelRect!!.bottom
                ) {
                    inCancelView = true
                }
            }
        }
        return inCancelView
    }

    /**
     * 设置录音控件当前状态的回调接口监听
     */
    fun setOnRecordStateChangeListener(listener: OnRecordStateChangeListener) {
        mListener = listener
    }

    // Shows the string as given; any formatting of the time is left to the caller.
    fun updateRecordTime(time: String) {
        recordTimeTV.text = time
    }

}
