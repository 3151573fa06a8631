/*
 * Turns a transparent image view into a drag handle that reports one gesture at a time to an
 * SCUserListInterface. After init attaches the listener, a press calls slideStart and stores the
 * touch point. Each move passes the offset from that point to updateUserListSize until it returns
 * false. Lift or cancel calls slideFinished and allows moves again.
 */
package com.dalvator.teacher.modules.live.userlist

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.switch__4
import com.dalvator.teacher.R
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility,AppCompatCustomView")
class SCSlideView : AppCompatImageView {

    constructor(context: Context) : super(context)  {
        setBackgroundColor(context.getColorExt(R.color.transparent))
    }

    constructor(context: Context,attrs: AttributeSet) : super(context, attrs){
        setBackgroundColor(context.getColorExt(R.color.transparent))
    }

    constructor(context: Context, attrs: AttributeSet,defStyle:Int) : super(context, attrs,defStyle){
        setBackgroundColor(context.getColorExt(R.color.transparent))
    }

    private var downX = 0.0F
    private var downY = 0.0F
    private var mUserListInterface: SCUserListInterface? = null


    fun init(userListInterface: SCUserListInterface) {
        mUserListInterface = userListInterface
        // Shared by every event this listener sees. Once a move is refused, later moves are
        // ignored until the gesture ends.
        var enableMove = true
        // Returning true consumes every event, including actions not handled below, so this view
        // keeps receiving the rest of the gesture after the down.
        setOnTouchListener { _, event ->
            val newX = event.x
            val newY = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mUserListInterface?.slideStart()
                    downX = newX
                    downY = newY
                }

                // Offsets are measured from the down point, not from the previous move: a press at
                // (100, 40) and a move to (130, 35) sends (30, -5). A null interface yields false,
                // which also stops later moves.
                MotionEvent.ACTION_MOVE -> {
                    if (enableMove) {
                        enableMove =
                            mUserListInterface?.updateUserListSize(newX - downX, newY - downY)
                                ?: false
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mUserListInterface?.slideFinished()
                    enableMove = true
                }
            }
            true
        }
    }

    /**
     * Picks the axis with the larger absolute delta, and the sign of that delta selects between
     * the two constants passed in. Equal magnitudes, such as (5, -5), fall to the vertical branch.
     */
    private fun getOrientation(dx: Float, dy: Float): Int {
        return if (abs(dx) > abs(dy)) {
            //x轴方向
            switch__4(
                dx > 0,
                ORIENTATION_RIGHT,
                ORIENTATION_LEFT
            )
        } else {
            //y轴方向
            switch__4(
                dy > 0,
                ORIENTATION_BOTTOM,
                ORIENTATION_TOP
            )
        }
    }


    companion object {

        const val TAG_SLIDE_LEFT = 1
        const val TAG_SLIDE_RIGHT = 2

        const val FLING_MIN_DISTANCE = 50
        const val ORIENTATION_LEFT = 1
        const val ORIENTATION_RIGHT = 2
        const val ORIENTATION_TOP = 3
        const val ORIENTATION_BOTTOM = 4

    }
}
