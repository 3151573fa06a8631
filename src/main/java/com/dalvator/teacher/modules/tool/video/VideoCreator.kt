/*
 * Merges a list of video files into one output file with EpEditor on a dedicated background
 * HandlerThread. startProcess starts the thread on first use and posts mergeVideos to it. The size
 * and frame rate come from the caller's OutputOption or, if there is none, from the screen size.
 * Results go to the caller's EditorListener, and the thread is quit once success or failure is
 * reported.
 */
package com.dalvator.teacher.modules.tool.video

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import android.os.Handler
import android.os.HandlerThread
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * @Description:  视频合并
 *
 */
class VideoCreator(val videoList: ArrayList<File>, val outputFile: String, val requestOutputOption: OutputOption? = null, val editorListener: EditorListener) {
    private val workThread = HandlerThread(VideoCreator::class.java.simpleName)
    private var isWorkThreadStart = false
    private lateinit var workHandler: Handler

    fun startProcess() {
        // Starts the thread only once, since HandlerThread.start may only be called once; once the
        // thread has quit, later posts are not run.
        if (!isWorkThreadStart) {
            workThread.start()
            workHandler = Handler(workThread.looper)
            isWorkThreadStart = true
        }
        workHandler.post {
            mergeVideos()
        }

    }

    private fun mergeVideos() {
        // With zero or one file there is nothing to merge: success is reported at once and nothing
        // is written to outputFile.
        if (videoList.size <= 1) {
            editorListener.onSuccess()
            workThread.quitSafely()
            return
        }
        val epVideoList = arrayListOf<EpVideo>()
        for (file in videoList) {
            epVideoList.add(EpVideo(file.absolutePath))
        }
        val outputOption = EpEditor.OutputOption(outputFile)
        //视频宽高
        if (requestOutputOption != null) {
            outputOption.setWidth(requestOutputOption.witdth)
            outputOption.setHeight(requestOutputOption.height)
            outputOption.frameRate = requestOutputOption.frameRate
        } else {
            val screenWidthPixels = DisplayUtils.getScreenWidthPixels(DalvaTorApplication.getAppContext())
            val screenHeightPixels = DisplayUtils.getScreenHeightPixels(DalvaTorApplication.getAppContext())
            // The default output is landscape: a 1080×2340 screen gives 2340 wide by 1080 high, at
            // 15 fps.
            outputOption.setWidth(max(screenWidthPixels, screenHeightPixels))
            outputOption.setHeight(min(screenWidthPixels, screenHeightPixels))
            outputOption.frameRate = 15
        }
        outputOption.bitRate = 10
        EpEditor.merge(epVideoList, outputOption, object : OnEditorListener {
            override fun onSuccess() {
                editorListener.onSuccess()
                workThread.quitSafely()
            }

            override fun onFailure() {
                editorListener.onFailure()
                workThread.quitSafely()
            }

            override fun onProgress(progress: Float) {
                editorListener.onProgress(progress)
            }
        })
    }

    /**
     * Receives merge progress, success and failure; the worker thread quits right after onSuccess
     * or onFailure.
     */
    interface EditorListener {
        fun onSuccess()
        fun onFailure()
        fun onProgress(progress: Float)
    }

    /**
     * Holds the requested output size and frame rate; the bit rate is not part of this class and
     * is set separately in mergeVideos.
     */
    class OutputOption(
            val witdth: Int = 480, //视频宽
            val height: Int = 360, //视频高,如 640*480
            val frameRate: Int = 15 //帧率, 如 20 ~ 30
    )

}
