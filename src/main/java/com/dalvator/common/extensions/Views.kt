package com.dalvator.common.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

fun View.beGone() {
    visibility = View.GONE
}

fun View.beVisible() {
    visibility = View.VISIBLE
}

fun View.beInvisible() {
    visibility = View.INVISIBLE
}

fun View.beVisibleIf(beVisible: Boolean) = if (beVisible) beVisible() else beGone()

fun View.isVisible(): Boolean = visibility == View.VISIBLE

@JvmName("isVisibleOf")
fun isVisible(view: View?): Boolean = view?.isVisible() == true

val View.isVisible: Boolean
    @JvmName("isVisibleValue") get() = visibility == View.VISIBLE

@JvmName("beGoneOf")
fun beGone(view: View?) {
    view?.beGone()
}

@JvmName("beVisibleOf")
fun beVisible(view: View?) {
    view?.beVisible()
}

@JvmName("beInvisibleOf")
fun beInvisible(view: View?) {
    view?.beInvisible()
}

/**
 * Clicks closer together than this are dropped.
 */
private const val NO_DOUBLE_CLICK_INTERVAL = 500L

/**
 * Runs handler on a click, but not again for a click that follows within half a second.
 */
fun View.setNoDoubleClickCallback(handler: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= NO_DOUBLE_CLICK_INTERVAL) {
            lastClickTime = now
            handler(it)
        }
    }
}

@JvmName("setNoDoubleClickCallbackOf")
fun setNoDoubleClickCallback(view: View?, handler: (View) -> Unit) {
    view?.setNoDoubleClickCallback(handler)
}

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

fun TextView.setTextSizeDp(@DimenRes dimenRes: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenRes))
}

fun View.adjustSize(width: Int, height: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    layoutParams = params
}

fun View.adjustWidth(width: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.width = width
    layoutParams = params
}

fun View.adjustHeight(height: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    params.height = height
    layoutParams = params
}

@JvmName("adjustWidthOf")
fun adjustWidth(view: View, width: Int) = view.adjustWidth(width)

@JvmName("adjustHeightOf")
fun adjustHeight(view: View, height: Int) = view.adjustHeight(height)

/**
 * Margins take effect only under a parent whose layout params carry margins.
 */
private inline fun View.updateMargins(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.block()
    layoutParams = params
}

fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) = updateMargins {
    setMargins(left, top, right, bottom)
}

fun View.setMarginLeft(left: Int) = updateMargins { leftMargin = left }

fun View.setMarginTop(top: Int) = updateMargins { topMargin = top }

fun View.setMarginRight(right: Int) = updateMargins { rightMargin = right }

fun View.setMarginBottom(bottom: Int) = updateMargins { bottomMargin = bottom }

fun View.setViewMarginRight(right: Int) = setMarginRight(right)

@JvmName("setMarginLeftOf")
fun setMarginLeft(view: View, left: Int) = view.setMarginLeft(left)

fun View.hideSoftInput() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showSoftInput() {
    requestFocus()
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Lets the view take focus by touch and gives it focus.
 */
fun View.setRequestFocus() {
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
}

/**
 * Runs callback with the new text on each change.
 */
fun TextView.setOnTextChanged(callback: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            callback(s?.toString() ?: "")
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

fun TextView.afterTextChanged(callback: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            callback(s?.toString() ?: "")
        }
    })
}

fun TextView.clear() {
    text = ""
}

/**
 * Runs callback once, at the first layout pass after this call.
 */
fun View.onGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}

fun AnimatorSet.onAnimationEnd(callback: () -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    })
}

fun Animation.onAnimationEnd(callback: () -> Unit) {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            callback()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    })
}

/**
 * Draws the view, laid out at the given size, into a new bitmap.
 */
fun View.toBitmap(width: Int, height: Int): Bitmap {
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    layout(0, 0, measuredWidth, measuredHeight)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
