/*
 * A preview renderer that takes pushed bitmaps: it drops a null bitmap and passes any other to
 * setImageBitmap with false, ignoring the size and timestamp.
 */
package com.dalvator.teacher.modules.live.videoprocess.extra

import android.graphics.Bitmap
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewRender

class SCPreviewCustomRender : SCPreviewRender(){

    fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        bitmap?: return
        setImageBitmap(bitmap,false)
    }
}
