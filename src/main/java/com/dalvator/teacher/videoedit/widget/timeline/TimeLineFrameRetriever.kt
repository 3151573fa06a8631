/*
 * Binds a MediaMetadataRetriever to the video file at videoPath as soon as it is constructed, and
 * keeps a bitmap cache keyed by Long.
 */
package com.dalvator.teacher.videoedit.widget.timeline

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.collection.LruCache
import com.dalvator.common.extensions.toFile
import com.dalvator.teacher.DalvaTorApplication

class TimeLineFrameRetriever(videoPath: String) {

    /**
     * Holds at most 15 bitmaps, because sizeOf is not overridden and so each entry counts as one.
     */
    private val bitmapCache = LruCache<Long, Bitmap>(15)
    private val mediaMetadataRetriever = MediaMetadataRetriever()

    init {
        mediaMetadataRetriever.setDataSource(DalvaTorApplication.appContext, Uri.fromFile(videoPath.toFile()))
    }

}
