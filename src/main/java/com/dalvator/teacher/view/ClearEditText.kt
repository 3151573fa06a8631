/*
 * An EditText that puts a tappable clear mark in its end compound-drawable slot while it has text,
 * and empties the text when a tap lands there. A text watcher and setIsAlwaysHideClose both call
 * updateClose, which rebuilds that slot from the flag and the current text. onTouchEvent then
 * reads the slot back to decide whether a tap hit the mark, so what is drawn and what is
 * hit-tested never disagree.
 */
package com.dalvator.teacher.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An input with a close mark at its end that clears the text. The mark shows while there is text,
 * unless setIsAlwaysHideClose(true) keeps it hidden (a number that may not be changed).
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var isAlwaysHideClose = false

    /**
     * The mark is a filled oval drawn in code. Its bounds are set by hand because
     * setCompoundDrawables uses the drawable's own bounds. For example, 16 dp is 48 px at density
     * 3.
     */
    private val closeDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.parseColor("#BFBFBF"))
        val size = (16 * resources.displayMetrics.density).toInt()
        setBounds(0, 0, size, size)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClose()
            }
        })
    }

    fun setIsAlwaysHideClose(isAlwaysHideClose: Boolean) {
        this.isAlwaysHideClose = isAlwaysHideClose
        updateClose()
    }

    private fun updateClose() {
        val show = !isAlwaysHideClose && !text.isNullOrEmpty()
        // The left, top and bottom drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], if (show) closeDrawable else null, compoundDrawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val close = compoundDrawables[2]
        // The hit area runs from the mark's left edge to the view's right edge, padding included.
        // With width 600, paddingRight 20 and a 48 px mark, any x from 532 up clears the text.
        // Only ACTION_UP is consumed; the DOWN before it still goes to super.
        if (close != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - close.bounds.width()) {
            // Clearing fires afterTextChanged, which hides the mark again.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
