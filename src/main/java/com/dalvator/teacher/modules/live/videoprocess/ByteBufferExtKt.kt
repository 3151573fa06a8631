package com.dalvator.teacher.modules.live.videoprocess

import android.media.Image

import java.nio.ByteBuffer

fun ByteBuffer.toByteArray(): ByteArray {
    // Rewinds first, so the copy always covers index 0 up to the limit, whatever the current
    // position.
    rewind()
    val data = ByteArray(remaining())
    get(data)
    return data
}

/** The YUV_420_888 picture of a camera or decoder Image as NV21 bytes (colorFormat 2). */
fun generateNV21Data(image: Image): ByteArray = generateNV21DataMirror(image, 2, false)

@JvmName("generateNV21DataOf")
fun Image.generateNV21Data(): ByteArray = generateNV21Data(this)
