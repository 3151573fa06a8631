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

/** colorFormat of generateNV21DataMirror: planar Y, U, V (I420). */
const val COLOR_FORMAT_I420 = 1

/** colorFormat of generateNV21DataMirror: Y, then V and U interleaved (NV21). */
const val COLOR_FORMAT_NV21 = 2

/** The YUV_420_888 picture of a camera or decoder Image as NV21 bytes. */
fun generateNV21Data(image: Image): ByteArray = generateNV21DataMirror(image, COLOR_FORMAT_NV21, false)

@JvmName("generateNV21DataOf")
fun Image.generateNV21Data(): ByteArray = generateNV21Data(this)

/**
 * Copies the three planes of a YUV_420_888 image into one array of width * height * 3 / 2 bytes,
 * as I420 or NV21 (colorFormat), honouring each plane's row and pixel stride; mirror flips every
 * row left to right.
 */
fun generateNV21DataMirror(image: Image, colorFormat: Int, mirror: Boolean): ByteArray {
    val width = image.width
    val height = image.height
    val data = ByteArray(width * height * 3 / 2)
    val planes = image.planes
    var channelOffset = 0
    var outputStride = 1
    for (i in planes.indices) {
        when (i) {
            0 -> {
                channelOffset = 0
                outputStride = 1
            }
            1 -> if (colorFormat == COLOR_FORMAT_I420) {
                channelOffset = width * height
                outputStride = 1
            } else {
                channelOffset = width * height + 1
                outputStride = 2
            }
            2 -> if (colorFormat == COLOR_FORMAT_I420) {
                channelOffset = (width * height * 1.25).toInt()
                outputStride = 1
            } else {
                channelOffset = width * height
                outputStride = 2
            }
        }
        val buffer = planes[i].buffer
        val rowStride = planes[i].rowStride
        val pixelStride = planes[i].pixelStride
        val shift = if (i == 0) 0 else 1
        val planeWidth = width shr shift
        val planeHeight = height shr shift
        val row = ByteArray(rowStride)
        for (y in 0 until planeHeight) {
            val rowStart = y * rowStride
            if (rowStart >= buffer.limit()) break
            buffer.position(rowStart)
            val length = minOf((planeWidth - 1) * pixelStride + 1, buffer.remaining())
            buffer.get(row, 0, length)
            for (x in 0 until planeWidth) {
                val source = if (mirror) planeWidth - 1 - x else x
                val index = source * pixelStride
                if (index < length) data[channelOffset + (y * planeWidth + x) * outputStride] = row[index]
            }
        }
    }
    return data
}
