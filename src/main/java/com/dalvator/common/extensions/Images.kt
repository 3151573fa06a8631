/*
 * Glide helpers that load URLs, files and drawable resources into an ImageView, choosing the
 * placeholder, the error image and the crop per call. Each chain starts from Glide.with(view), so
 * the request follows that view's lifecycle, and into(this) replaces any earlier request on the
 * same view. The rounded forms apply CenterCrop before RoundedCorners. The private onFinish
 * attaches a listener that posts a completion callback. ImageViewBaseTarget is a target for
 * callers that supply their own activity.
 */
package com.dalvator.common.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.dalvator.common.R
import java.io.File

/**
 * Images through Glide. A missing or failed image shows the placeholder: the user icon for
 * people, a plain image mark otherwise.
 */
fun ImageView.loadFromUrl(url: String?, @DrawableRes placeholder: Int = R.drawable.placeholder_common_image) {
    // A null url fails the load, so the error image stays on screen, and here that is the same
    // drawable as the placeholder.
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

fun ImageView.loadFromUrl(@DrawableRes resId: Int) {
    // Sets no placeholder or error image for the resource.
    Glide.with(this).load(resId).into(this)
}

/**
 * A drawable with corners rounded by radius pixels, or cut to a circle when isCircle.
 */
fun ImageView.loadFromUrl(@DrawableRes resId: Int, radius: Int, isCircle: Boolean) {
    val request = Glide.with(this).load(resId)
    // The rounded branch crops to fill first, so the corners are cut on the visible area.
    // coerceAtLeast(1) lifts a radius of 0 or less to 1, because RoundedCorners requires a
    // positive radius.
    if (isCircle) request.circleCrop().into(this)
    else request.transform(CenterCrop(), RoundedCorners(radius.coerceAtLeast(1))).into(this)
}

fun ImageView.loadFromFile(file: File?) {
    Glide.with(this).load(file).placeholder(R.drawable.placeholder_common_image)
        .error(R.drawable.placeholder_common_image).into(this)
}

fun ImageView.loadGif(@DrawableRes resId: Int) {
    Glide.with(this).asGif().load(resId).into(this)
}

fun ImageView.loadUserIcon(url: String?) {
    Glide.with(this).load(url).placeholder(R.drawable.placeholder_common_user_icon)
        .error(R.drawable.placeholder_common_user_icon).into(this)
}

fun ImageView.loadUserIcon(@DrawableRes resId: Int) {
    Glide.with(this).load(resId).placeholder(R.drawable.placeholder_common_user_icon)
        .error(R.drawable.placeholder_common_user_icon).into(this)
}

@JvmName("loadUserIconOf")
fun loadUserIcon(imageView: ImageView, url: String?) = imageView.loadUserIcon(url)

/**
 * The user icon with corners rounded by radius pixels.
 */
fun ImageView.loadUserCircleIcon(url: String?, radius: Float) = loadUserCircleIcon(url, radius.toInt())

/**
 * The Float overload arrives here with its fraction dropped: 7.9f becomes 7.
 */
fun ImageView.loadUserCircleIcon(url: String?, radius: Int) {
    Glide.with(this).load(url).placeholder(R.drawable.placeholder_common_user_icon).error(R.drawable.placeholder_common_user_icon)
        .transform(CenterCrop(), RoundedCorners(radius.coerceAtLeast(1))).into(this)
}

fun ImageView.loadRoundImg(url: String?, radius: Int) {
    Glide.with(this).load(url).placeholder(R.drawable.placeholder_common_image)
        .error(R.drawable.placeholder_common_image)
        .transform(CenterCrop(), RoundedCorners(radius.coerceAtLeast(1))).into(this)
}

fun ImageView.loadRoundImgFromFile(file: File?, radius: Int) {
    Glide.with(this).load(file).placeholder(R.drawable.placeholder_common_image)
        .error(R.drawable.placeholder_common_image)
        .transform(CenterCrop(), RoundedCorners(radius.coerceAtLeast(1))).into(this)
}

/**
 * The image cut to a circle; finish runs once it is shown or has failed.
 */
fun ImageView.loadCircularImg(url: String?, finish: (() -> Unit)? = null) {
    Glide.with(this).load(url).placeholder(R.drawable.placeholder_common_user_icon).error(R.drawable.placeholder_common_user_icon)
        .circleCrop().onFinish(finish).into(this)
}

fun ImageView.loadCircularImg(@DrawableRes resId: Int) {
    // Unlike the url form, this sets no placeholder, error image or completion callback.
    Glide.with(this).load(resId).transform(CircleCrop()).into(this)
}

fun ImageView.loadImageFromUrl(url: String?, finish: () -> Unit) {
    Glide.with(this).load(url).placeholder(R.drawable.placeholder_common_image)
        .error(R.drawable.placeholder_common_image).onFinish(finish).into(this)
}

private fun RequestBuilder<Drawable>.onFinish(finish: (() -> Unit)?): RequestBuilder<Drawable> {
    // A null callback adds no listener and leaves the chain unchanged.
    if (finish == null) return this
    return listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            // Posting to the view runs finish after the current frame's work. For a target that is
            // not a DrawableImageViewTarget, view is null and finish never runs.
            target?.view?.post { finish() }
            // Returning false lets Glide go on to show the error drawable itself.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            target?.view?.post { finish() }
            // Returning false lets Glide hand the image to the target as usual.
            return false
        }
    })
}

/**
 * Null for any other kind of target.
 */
private val Target<Drawable>.view: ImageView?
    get() = (this as? DrawableImageViewTarget)?.view

/**
 * An image view target that drops results arriving after the activity is gone.
 */
class ImageViewBaseTarget(view: ImageView, private val activity: FragmentActivity) : DrawableImageViewTarget(view) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Skipping super leaves whatever the view already showed, such as the placeholder.
        if (activity.isDestroyed || activity.isFinishing) return
        super.onResourceReady(resource, transition)
    }
}
