package com.dalvator.teacher.modules.live.videoprocess

import java.nio.ByteBuffer

fun ByteBuffer.toByteArray(): ByteArray {
    // Rewinds first, so the copy always covers index 0 up to the limit, whatever the current
    // position.
    rewind()
    val data = ByteArray(remaining())
    get(data)
    return data
}
