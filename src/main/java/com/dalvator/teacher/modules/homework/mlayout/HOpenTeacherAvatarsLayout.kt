/*
 * Draggable text label that calls openTeacherAvatars on the host after a short tap and can be slid
 * up and down inside a parent view by changing its top margin. A touch listener handles every
 * event, tells taps from drags by distance and duration, and calls performClick itself for taps.
 * initWithInterface must run before any touch, because both the host callback and the parent view
 * used for the drag limit are lateinit and throw if read earlier. show, hide and
 * setDefaultMarginTop let the host toggle and place the label.
 */
package com.dalvator.teacher.modules.homework.mlayout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import kotlin.math.abs

class HOpenTeacherAvatarsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private lateinit var mVideoActionInterface: IOperationAction
    private lateinit var mParentView: View
    /**
     * Touch y inside this view at ACTION_DOWN. Each move subtracts it to get how far the finger
     * slid, and ACTION_UP resets it to 0.
     */
    private var oldY: Float = 0.toFloat()

    init {
        initListener()
    }

    fun initWithInterface(videoInterface: IOperationAction, parentView: View) {
        this.mVideoActionInterface = videoInterface
        this.mParentView = parentView
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        setNoDoubleClickCallback {
            mVideoActionInterface.openTeacherAvatars()
        }

        //这是移动逻辑
        var isMove = false
        //屏幕点击移动
        var mRawX: Float = 0F
        var mRawY: Float = 0F
        var clickTime: Long = 0


        // Returning true consumes every event, so the normal click path never fires. A tap reaches
        // the click callback only through the manual performClick below.
        this.setOnTouchListener { view, event ->//0 ,1,2一直移动,3
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    oldY = event.y
                    clickTime = System.currentTimeMillis()
                    mRawX = event.rawX
                    mRawY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    oldY = 0f
                    if (!isMove) {
                        // A tap counts only if no drag was detected and the finger was down for
                        // under 500 ms. A longer press without moving does nothing.
                        if ((System.currentTimeMillis() - clickTime) < 500) {
                            performClick()
                        }
                    }
                    isMove = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val disX = event.rawX - mRawX
                    val disY = event.rawY - mRawY
                    // Travel of more than 20 px from the down point in any direction
                    // marks a drag.
                    if (abs(disX) > 20 || abs(disY) > 20) {
                        isMove = true
                    }
                    // Example: a down at y=10 followed by a move reporting y=25 gives newY=15.
                    // With a current top margin of 100, the candidate margin is 115.
                    val newY = event.y - oldY
                    val marginTop = newY + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                    // A candidate of zero or below, or one above the parent's spare height, is not
                    // clamped. That move step is simply skipped, which keeps the label inside the
                    // parent.
                    if (marginTop > 0 && marginTop <= maxMarginTop) {
                        setMarginTop(marginTop.toInt())
                    }
                }
            }
            true
        }
    }

    /**
     * Largest top margin that keeps the label inside the parent. For example, a parent 800 px tall
     * and a label 100 px tall give 700. It reads mParentView, so it needs initWithInterface to
     * have run first.
     */
    private val maxMarginTop: Int
        get() = mParentView.height - this.height

    fun setDefaultMarginTop(topOffset: Int) {
        this.setMarginTop(topOffset)
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

}
