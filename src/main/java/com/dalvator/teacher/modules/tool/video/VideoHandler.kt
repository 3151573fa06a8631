/*
 * Merges the given video files into outputFile with EpEditor, on a background HandlerThread.
 * startProcess starts the thread the first time it is called, then posts mergeVideos to it. The
 * merge result is forwarded to EditorListener, and the thread quits after success or failure. Once
 * the thread has quit, a later startProcess posts to a looper that has exited, so the merge does
 * not run again.
 */
package com.dalvator.teacher.modules.tool.video

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import android.os.Handler
import android.os.HandlerThread

import java.io.File

/**
 * 拼接视频流程处理
 */
class VideoHandler(
    val videoList: ArrayList<File>,
    val outputFile: String,
    val editorListener: EditorListener
) {

    private val workThread = HandlerThread(VideoHandler::class.java.simpleName)
    private lateinit var workHandler: Handler
    private var isWorkThreadStart = false

    interface EditorListener {
        fun onSuccess()

        fun onFailure()

        fun onProgress(progress: Float)
    }

    fun startProcess() {
        // The flag keeps start() from running twice on the HandlerThread. The Handler can only be
        // built after start, because it needs the thread's looper.
        if (!isWorkThreadStart) {
            workThread.start()
            workHandler = Handler(workThread.looper)
            isWorkThreadStart = true
        }

        workHandler.post(object : Runnable {
            override fun run() {
                mergeVideos()
            }
        })
    }


    private fun mergeVideos() {
        // With zero or one file there is nothing to merge. The listener is told it succeeded, but
        // nothing is written to outputFile.
        if (videoList.size <= 1) {
            editorListener.onSuccess()
            workThread.quitSafely()
            return
        }

        val epVideos = ArrayList<EpVideo>()
        videoList.forEach {
            epVideos.add(EpVideo(it.absolutePath))
        }
        // The output settings are fixed for every merge: 480x360, 30 frames per second, and a
        // bitRate of 10 passed as is to EpEditor.
        val outputOption = EpEditor.OutputOption(outputFile)
        outputOption.setWidth(480)//480
        outputOption.setHeight(360)//360
        outputOption.frameRate = 30//30
        outputOption.bitRate = 10//10
        EpEditor.merge(epVideos, outputOption, object : OnEditorListener {
            override fun onSuccess() {
                editorListener.onSuccess()
                workThread.quitSafely()
            }

            override fun onFailure() {
                editorListener.onFailure()
                workThread.quitSafely()
            }

            // Progress is only passed on; the thread keeps running until onSuccess or onFailure.
            override fun onProgress(progress: Float) {
                editorListener.onProgress(progress)
            }
        })
    }

}
