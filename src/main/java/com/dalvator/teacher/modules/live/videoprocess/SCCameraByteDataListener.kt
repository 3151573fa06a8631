/*
 * Receives camera bitmaps with their size and timestamp, plus an optional stop notice.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.graphics.Bitmap

interface SCCameraByteDataListener {
    fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long)

    //摄像头停止
    fun onCameraStop() {}
}
