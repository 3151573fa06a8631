/*
 * Shortcuts on Context, Fragment and View for toasts, resource strings, colours and drawables, the
 * active network, the clipboard, and main-thread posting. The Fragment and View forms resolve a
 * Context and delegate to the Context forms. The JvmName top-level forms give Java callers the
 * same calls with the Context passed explicitly.
 */
package com.dalvator.common.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Context.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    // The toast is built on the application context, not on the calling context.
    Toast.makeText(applicationContext, msg, length).show()
}

fun Context.toast(@StringRes id: Int, length: Int = Toast.LENGTH_SHORT) {
    toast(getString(id), length)
}

fun Context.toastLong(msg: String) = toast(msg, Toast.LENGTH_LONG)

/**
 * requireContext throws when the fragment is not attached, so these forms must only be called
 * while it is attached.
 */
fun Fragment.toast(msg: String, length: Int = Toast.LENGTH_SHORT) = requireContext().toast(msg, length)

fun Fragment.toast(@StringRes id: Int, length: Int = Toast.LENGTH_SHORT) = requireContext().toast(id, length)

fun View.toast(msg: String, length: Int = Toast.LENGTH_SHORT) = context.toast(msg, length)

fun Context.getStringExt(@StringRes id: Int): String = getString(id)

fun Fragment.getStringExt(@StringRes id: Int): String = getString(id)

fun View.getStringExt(@StringRes id: Int): String = context.getString(id)

@JvmName("getStringExtOf")
fun getStringExt(context: Context, @StringRes id: Int): String = context.getString(id)

fun Context.getColorExt(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Fragment.getColorExt(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

fun View.getColorExt(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

@JvmName("getColorExtOf")
fun getColorExt(context: Context, @ColorRes id: Int): Int = context.getColorExt(id)

/**
 * The !! turns a null result from ContextCompat into an exception instead of returning null.
 */
fun Context.getDrawableExt(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(this, id)!!

fun Fragment.getDrawableExt(@DrawableRes id: Int): Drawable = requireContext().getDrawableExt(id)

fun View.getDrawableExt(@DrawableRes id: Int): Drawable = context.getDrawableExt(id)

/**
 * Null when the connectivity service is unavailable or no network is active.
 */
@Suppress("DEPRECATION")
val Context.networkInfo: NetworkInfo?
    get() = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

/**
 * Puts the text on the clipboard.
 */
fun String.copy(context: Context) {
    // Returns quietly when the clipboard service is unavailable; the clip is given no label.
    val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    manager.setPrimaryClip(ClipData.newPlainText(null, this))
}

fun View.copy(text: String) = text.copy(context)

/**
 * Built on first use and shared by every postRunInMain call.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs block on the main thread after delay milliseconds.
 */
fun postRunInMain(block: () -> Unit, delay: Long = 0) {
    // A delay of 0 still queues the block on the main loop, so it never runs inline, even when
    // called from the main thread.
    mainHandler.postDelayed(block, delay)
}
