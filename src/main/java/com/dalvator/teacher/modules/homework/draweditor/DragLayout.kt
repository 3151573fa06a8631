/*
 * Lets the user drag one child, chosen by its view id, inside this RelativeLayout and keep it
 * where it is dropped. Touch events reach the ViewDragHelper only while they land on that visible
 * child, or while the child is already captured. The helper keeps the child within the padded
 * bounds. On release, the child's position is written into its margins so later layouts leave it
 * in place.
 */
package com.dalvator.teacher.modules.homework.draweditor

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.teacher.R

class DragLayout : RelativeLayout {
    /**
     * Drags the view whose id is [dragId].
     */
    private lateinit var mDragHelper: ViewDragHelper
    private var mQuestionRelativeLayout: View? = null
    var dragId: Int = 0
        set(value) {
            field = value
            // Before inflation finishes, this lookup finds nothing, so onFinishInflate runs it
            // again.
            mQuestionRelativeLayout = findViewById(value)
        }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mDragHelper = ViewDragHelper.create(this, 1.0f, Callback())
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.DragLayout)
        // Reads index 0 of the DragLayout styleable. Only a positive resource id is applied, so
        // the -1 default leaves dragId at 0.
        val viewId = typedArray.getResourceId(0, -1)
        if (viewId > 0) {
            dragId = viewId
        }
        typedArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (dragId != 0) {
            mQuestionRelativeLayout = findViewById(dragId)
        }
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Touches away from the draggable child go to the normal RelativeLayout handling, so other
        // children still get their touches.
        return if (isViewUnder(ev)) {
            mDragHelper.shouldInterceptTouchEvent(ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Once a view is captured, events keep going to the helper even after the finger leaves
        // the child, so the drag does not stop partway.
        return if (isViewUnder(event) || mDragHelper.capturedView != null) {
            mDragHelper.processTouchEvent(event)
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Skips layout while a drag is in progress, so a layout pass cannot move the child back to
        // its margin position.
        if (mDragHelper.capturedView != null) {
            return
        }
        super.onLayout(changed, l, t, r, b)
    }

    override fun computeScroll() {
        // Keeps any settle animation from the helper running frame by frame until it reports that
        // it is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * Shows this layout only while the draggable view is visible.
     */
    fun refreshParentVisibleState() {
        // A null or hidden draggable child makes this layout invisible.
        if (mQuestionRelativeLayout?.isVisible() == true) {
            this.beVisible()
        } else {
            this.beInvisible()
        }
    }

    private fun isViewUnder(event: MotionEvent): Boolean {
        return mQuestionRelativeLayout?.isVisible() == true &&
            mDragHelper.isViewUnder(
                mQuestionRelativeLayout!!,
                event.x.toInt(),
                event.y.toInt()
            )
    }

    /**
     * ViewDragHelper.Callback which makes the view with [dragId] draggable.
     */
    inner class Callback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the child whose id equals dragId can be captured; any other child stays where
            // it is.
            return child.id == dragId
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            // The same left padding is taken off the right side. For example, width 1000, child
            // 200 and paddingLeft 20 allow left values from 20 to 780. If the child is wider than
            // the space, the min returns the right bound.
            val right = width - child.width - leftBound
            return Math.min(Math.max(left, leftBound), right)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottom = height - child.height - topBound
            return Math.min(Math.max(top, topBound), bottom)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // A positive range lets the helper treat the child as draggable on this axis when it
            // checks touch slop.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (releasedChild.id == dragId) {
                val params = releasedChild.layoutParams as RelativeLayout.LayoutParams
                // Saving top and left as margins keeps the dropped position through the next
                // layout. The cast needs RelativeLayout params.
                params.topMargin = releasedChild.top
                params.leftMargin = releasedChild.left
                releasedChild.layoutParams = params
                postInvalidateOnAnimation()
            }
        }
    }
}
