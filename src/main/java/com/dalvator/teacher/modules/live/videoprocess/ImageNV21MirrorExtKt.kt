package com.dalvator.teacher.modules.live.videoprocess

import android.media.Image

/**
 * Copies a YUV_420_888 camera frame into one byte array: the Y plane, then the chroma as I420
 * (all U, then all V; colorFormat 1) or as NV21 (V and U interleaved; colorFormat 2, what
 * YuvImage takes). Row and pixel strides of the planes are honoured. With mirror the frame is
 * flipped left to right.
 */
fun generateNV21DataMirror(image: Image, colorFormat: Int, mirror: Boolean): ByteArray {
    val width = image.width
    val height = image.height
    val planes = image.planes
    val data = ByteArray(width * height * 3 / 2)
    var offset = 0

    // luma: one byte a pixel
    val yPlane = planes[0]
    for (row in 0 until height) {
        for (column in 0 until width) {
            val sourceColumn = if (mirror) width - 1 - column else column
            data[offset + column] = yPlane.buffer.get(row * yPlane.rowStride + sourceColumn * yPlane.pixelStride)
        }
        offset += width
    }

    // chroma: one U and one V byte for each 2 x 2 block of pixels
    val chromaWidth = width / 2
    val chromaHeight = height / 2
    val uPlane = planes[1]
    val vPlane = planes[2]
    for (row in 0 until chromaHeight) {
        for (column in 0 until chromaWidth) {
            val sourceColumn = if (mirror) chromaWidth - 1 - column else column
            val u = uPlane.buffer.get(row * uPlane.rowStride + sourceColumn * uPlane.pixelStride)
            val v = vPlane.buffer.get(row * vPlane.rowStride + sourceColumn * vPlane.pixelStride)
            if (colorFormat == 1) {
                data[offset + row * chromaWidth + column] = u
                data[offset + chromaWidth * chromaHeight + row * chromaWidth + column] = v
            } else {
                data[offset + (row * chromaWidth + column) * 2] = v
                data[offset + (row * chromaWidth + column) * 2 + 1] = u
            }
        }
    }
    return data
}
