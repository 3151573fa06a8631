/*
 * Lifecycle contract for encoders: prepare, which may throw IOException, then stop and release.
 */
package com.dalvator.mediakit.core

import java.io.IOException

interface Encoder {
    @Throws(IOException::class)
    fun prepare()
    fun stop()
    fun release()
}
