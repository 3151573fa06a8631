// Stand-in for cn.infir.android ktx (view extensions): margins, sizes, padding, clicks and compound drawables, done on the view itself.
package cn.infir.android.ktx.core.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat

private inline fun View.updateMargins(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.block()
    layoutParams = params
}

// The setters' JVM names differ from setMarginLeft/setMarginTop below, which the code calls as functions.
@set:JvmName("assignMarginLeft")
var View.marginLeft: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
    set(value) = updateMargins { leftMargin = value }

@set:JvmName("assignMarginTop")
var View.marginTop: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    set(value) = updateMargins { topMargin = value }

fun View.setMarginLeft(margin: Int) = updateMargins { leftMargin = margin }

fun View.setMarginTop(margin: Int) = updateMargins { topMargin = margin }

fun View.setMarginRight(margin: Int) = updateMargins { rightMargin = margin }

/** One value for all four margins (the four-value form comes from com.dalvator.common.extensions). */
fun View.setMargin(margin: Int) = updateMargins { setMargins(margin, margin, margin, margin) }

fun View.modifySize(width: Int, height: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    layoutParams = params
}

fun View.modifyWidth(width: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.width = width
    layoutParams = params
}

/** One value for all four paddings. */
fun View.setPadding(padding: Int) = setPadding(padding, padding, padding, padding)

fun View.setPaddingHorizontal(padding: Int) = setPadding(padding, paddingTop, padding, paddingBottom)

fun View.setPaddingVertical(padding: Int) = setPadding(paddingLeft, padding, paddingRight, padding)

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

/** Sets the left compound drawable from a resource id; 0 removes it. Other sides are kept. */
fun TextView.drawLeft(resId: Int) {
    val drawables = compoundDrawables
    val drawable = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3])
}

/** Sets the top compound drawable from a resource id; 0 removes it. Other sides are kept. */
fun TextView.drawTop(resId: Int) {
    val drawables = compoundDrawables
    val drawable = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    setCompoundDrawables(drawables[0], drawable, drawables[2], drawables[3])
}
