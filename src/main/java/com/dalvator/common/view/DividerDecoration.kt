/*
 * getItemOffsets reserves the gap and onDraw paints into it. Both ask hasDivider and sizePx with
 * the same inputs, so the painted bar matches the gap in place and thickness.
 */
package com.dalvator.common.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R

/**
 * A divider of colorRes, size dp thick, after each item of a list laid out by a
 * LinearLayoutManager: under the item in a vertical list, to its right in a horizontal one.
 * The last item gets one only with showLastDivider.
 */
class DividerDecoration(
    private val colorRes: Int = R.color.common_divider_default,
    private val size: Float = 1f,
    private val showLastDivider: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Reused for every draw; each onDraw sets only its color, from colorRes.
     */
    private val paint = Paint()

    private fun isHorizontal(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A view that is being removed or is not yet bound has NO_POSITION and gets no divider.
        // With 5 items, positions 0 to 3 get one, and 4 gets one only with showLastDivider.
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < count - 1)
    }

    private fun sizePx(parent: RecyclerView): Int {
        val px = size * parent.resources.displayMetrics.density
        // A thickness below 1 px is rounded up so a thin divider never vanishes: 0.5 dp at density
        // 1.5 is 0.75 px, drawn as 1. Larger values are truncated: 1 dp at density 2.75 gives 2
        // px.
        return if (px > 0 && px < 1) 1 else px.toInt()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (isHorizontal(parent)) {
            outRect.set(0, 0, sizePx(parent), 0)
        } else {
            outRect.set(0, 0, 0, sizePx(parent))
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.color = ContextCompat.getColor(parent.context, colorRes)
        val sizePx = sizePx(parent)
        val horizontal = isHorizontal(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (horizontal) {
                // The bar starts at the child's edge and fills exactly the offset that
                // getItemOffsets added there.
                canvas.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + sizePx).toFloat(), child.bottom.toFloat(), paint)
            } else {
                canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + sizePx).toFloat(), paint)
            }
        }
    }
}
