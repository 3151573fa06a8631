/*
 * Builds a Glide request for a remote image, bound to the application context rather than to a
 * screen's lifecycle.
 */
package com.dalvator.teacher.platform.http

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.dalvator.teacher.DalvaTorApplication

/**
 * @description 网络图片加载
 */
object NetworkImageLoader {
    fun load(urlStr: String): RequestBuilder<Drawable>? {
        // An empty URL yields null, so callers must null-check before calling into().
        return if (urlStr.isEmpty()) {
            null
        } else {
            Glide
                .with(DalvaTorApplication.appContext)
                .load(urlStr)
        }
    }
}
