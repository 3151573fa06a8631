/*
 * Children are built by the adapter through refreshViews. onMeasure and onLayout walk them in the
 * same order with the same wrap test, so the height that was measured matches the lines that are
 * laid out. The gaps are turned into whole pixels by truncation.
 */
package com.dalvator.common.view.flowlayout

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits;
 * widthSpace is the gap between two children of a line, heightSpace the gap between lines.
 * The children come from a FlowLayoutAdapter.
 */
class FlowLayout(context: Context, private val widthSpace: Float, private val heightSpace: Float) : ViewGroup(context) {

    private var adapter: FlowLayoutAdapter<*>? = null

    /**
     * attach has to come before refreshViews so that later notifyDataSetChanged calls on the
     * adapter reach this layout.
     */
    fun setAdapter(adapter: FlowLayoutAdapter<*>) {
        this.adapter = adapter
        adapter.attach(this)
        refreshViews()
    }

    /** Inflates one child for each item of the adapter, replacing the ones there were. */
    internal fun refreshViews() {
        // The old children are removed even when no adapter is set, which leaves the layout empty.
        removeAllViews()
        val adapter = adapter ?: return
        val inflater = LayoutInflater.from(context)
        for (position in 0 until adapter.getCount()) {
            addView(adapter.createView(inflater, this, position))
        }
    }

    /**
     * Example: with an inner width of 300, widthSpace 10 and three children 120 wide, the first
     * line grows to 120 and then 250. The third child would make it 380, so it starts a second
     * line. A child wider than the whole line still goes alone on its own line, because a wrap
     * needs lineWidth > 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var totalHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val gap = if (lineWidth == 0) 0 else widthSpace.toInt()
            if (lineWidth > 0 && lineWidth + gap + childWidth > maxWidth) {
                totalHeight += lineHeight + heightSpace.toInt()
                widest = maxOf(widest, lineWidth)
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                lineWidth += gap + childWidth
                lineHeight = maxOf(lineHeight, childHeight)
            }
        }
        totalHeight += lineHeight
        widest = maxOf(widest, lineWidth)
        // With an exact width spec the parent's size is taken as given. Otherwise the width is the
        // widest line plus padding, and the height is resolved against its spec.
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec)
        else widest + paddingLeft + paddingRight
        setMeasuredDimension(width, resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var left = paddingLeft
        var top = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // This is the same test as in onMeasure: left already holds the line's width plus one
            // gap past paddingLeft.
            if (left > paddingLeft && left + childWidth > maxRight) {
                left = paddingLeft
                top += lineHeight + heightSpace.toInt()
                lineHeight = 0
            }
            child.layout(left, top, left + childWidth, top + childHeight)
            // The gap is added after every child; a wrap resets left, so no gap is left at a
            // line's start.
            left += childWidth + widthSpace.toInt()
            lineHeight = maxOf(lineHeight, childHeight)
        }
    }
}
