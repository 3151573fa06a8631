/*
 * Fills a horizontal strip with video thumbnails taken at even intervals across a video's length,
 * sized to the strip's current width. loadVideoTimeLine clears old thumbnails, works out how many
 * fit, then reads frames on a background coroutine. Each frame is handed to the main thread and
 * appended as a center-cropped ImageView, so thumbnails appear one by one. It needs width and
 * height already measured.
 */
package com.dalvator.teacher.videoedit.widget.timeline

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalvator.common.utils.SizeUtils
import java.io.File
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimeLineViewGroup : LinearLayout {
    /**
     * Fixed thumbnail width in pixels, used both to count thumbnails and to size each one.
     */
    private val perImageViewWidth = SizeUtils.dp2px(50f)

    constructor(context: Context?) : super(context) {
        orientation = HORIZONTAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
    }

    fun loadVideoTimeLine(videoFile: File) {
        removeAllViews()
        // Rounds up so the strip is fully covered, e.g. width 1080px with 150px thumbnails gives
        // ceil(7.2) = 8 thumbnails.
        val count = ceil(width.toDouble() / perImageViewWidth).toInt()
        // One LayoutParams object is shared by every thumbnail added below.
        val layoutParams = LayoutParams(perImageViewWidth, height)
        GlobalScope.launch(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, Uri.fromFile(videoFile))
                val duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                // For example, a 16000 ms video with 8 thumbnails gives a 2000 ms step, so frames
                // are taken at 0, 2000, …, 14000 ms.
                val step = duration / count
                for (i in 0 until count) {

                    // getFrameAtTime expects microseconds, hence the ms value times 1000; min
                    // keeps the time within the duration.
                    val frame = retriever.getFrameAtTime(min(i * step, duration) * 1000)

                    // Views may only be created and added on the main thread, so each frame is
                    // switched there before being shown.
                    withContext(Dispatchers.Main) {
                        val imageView = ImageView(context)
                        imageView.setImageBitmap(frame)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        addView(imageView, layoutParams)
                    }
                }
            } finally {
                // Released after every frame has been extracted, or when extraction ends early.
                retriever.release()
            }
        }
    }

}
