/*
 * Sets up Glide with a size-capped disk cache in a caller-given folder.
 */
package com.dalvator.imageloader

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.dalvator.common.BaseCommonContext

/**
 * Points Glide's disk cache at the app's image folder.
 */
object ImageLoaderConfig {

    /**
     * 250 MiB, which is 262,144,000 bytes.
     */
    private const val DISK_CACHE_SIZE = 250L * 1024 * 1024

    fun init(cacheDir: String) {
        Glide.init(
            BaseCommonContext.appContext,
            GlideBuilder().setDiskCache(DiskLruCacheFactory(cacheDir, DISK_CACHE_SIZE))
        )
    }
}
