package com.dalvator.teacher.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Size
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import java.io.File

/**
 * Reads a video's size and length, and re-encodes a video to a given width.
 */
object VideoUtil {

    /**
     * What re-encoding reports, on the main thread.
     */
    interface EditCallback {
        fun onProgress(percent: Float)
        fun onFail(msg: String)
        fun onSuccess(destFile: File?)
    }

    /**
     * A video's frame size in pixels and its length in milliseconds.
     */
    class SimpleMetadata(val width: Int, val height: Int, val duration: Long)

    /**
     * The size and length of the video at [uri], or null when it can't be read.
     */
    fun getSimpleMetadata(context: Context, uri: Uri): SimpleMetadata? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            if (width == null || height == null || duration == null) null else SimpleMetadata(width, height, duration)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    private fun metadataOf(path: String): SimpleMetadata? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            SimpleMetadata(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0,
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
            )
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * The length in milliseconds, or null when the file can't be read.
     */
    fun getVideoDuration(path: String): Int? = metadataOf(path)?.duration?.toInt()

    /**
     * The length in microseconds; 0 when the file can't be read.
     */
    fun getDuration(path: String): Long = (metadataOf(path)?.duration ?: 0) * 1000

    /**
     * The frame size; 0 x 0 when the file can't be read.
     */
    fun getVideoSize(path: String): Size = metadataOf(path)?.let { Size(it.width, it.height) } ?: Size(0, 0)

    /**
     * Whether [file] is a video with a length.
     */
    fun checkVideoIsValid(file: File): Boolean = file.isFile && (metadataOf(file.absolutePath)?.duration ?: 0) > 0

    /**
     * Re-encodes [file] to [width] pixels wide, keeping its proportions, into the app's cache.
     */
    fun transcodeVideo(context: Context, file: File, width: Int, callback: EditCallback) {
        val main = Handler(Looper.getMainLooper())
        val metadata = metadataOf(file.absolutePath)
        if (metadata == null || metadata.width <= 0 || metadata.height <= 0) {
            callback.onFail("无法读取视频")
            return
        }
        val dir = File(context.cacheDir, "transcode").apply { mkdirs() }
        val output = File(dir, "${System.currentTimeMillis()}_${file.nameWithoutExtension}.mp4")
        val option = EpEditor.OutputOption(output.absolutePath)
        option.setWidth(width)
        option.setHeight((metadata.height.toLong() * width / metadata.width).toInt() / 2 * 2)
        Thread {
            EpEditor.exec(EpVideo(file.absolutePath), option, object : OnEditorListener {
                override fun onSuccess() {
                    main.post { callback.onSuccess(output) }
                }

                override fun onFailure() {
                    main.post { callback.onFail("视频压缩失败") }
                }

                override fun onProgress(progress: Float) {
                    main.post { callback.onProgress(progress) }
                }
            })
        }.start()
    }
}
