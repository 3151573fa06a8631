/*
 * Receives camera frames for the teacher's head-image mode. Byte arrays are sent out as self head
 * image data. Bitmaps go to the full-screen render and to the record layout, along with their size
 * and the current time in milliseconds.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout

internal class TeacherFullScreenImageSubscriber(
    private val runnable: TeacherFullScreenVideoRunnable,
    mode : Int
)  : SCCameraImageProvider.CameraImageSubscribeInterface(mode) {
    override fun onNewCameraImageComing(imageByteArray: ByteArray) {
        runnable.owner.mPropertyService.mBinaryTransporterManager
            .sendSelfHeadImageData(imageByteArray)
    }

    override fun onNewCameraImageComing(bitmap: Bitmap) {
        // This relies on the runnable having set mFullScreenImageRender before it subscribed this
        // object.
        runnable.owner.mFullScreenImageRender!!.pushNewHighFPSNewBitmap(bitmap)
        runnable.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)
            .newBitmapComing(
                bitmap.width,
                bitmap.height,
                bitmap,
                System.currentTimeMillis()
            )
    }
}
