/*
 * Hands out Glide request managers tied to a FragmentActivity's lifecycle.
 */
package com.dalvator.imageloader

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's entry to Glide.
 */
object GlideApp {
    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)
}
