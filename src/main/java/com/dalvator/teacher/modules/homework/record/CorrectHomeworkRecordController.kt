/*
 * Records the homework-correction layout as video, then plays it back or saves it to the gallery.
 * It links a CorrectHomeworkLayoutRecorder to the view, and start and stop both update the
 * isRecording LiveData. Playback and export read the recorder's outFileList. A single file is used
 * as is, while several are first joined by Mp4VideoCreator into one MP4 in the cache directory.
 * setRecordView must be called before anything else, because recordView is lateinit and the lazy
 * progress dialog reads its context.
 */
package com.dalvator.teacher.modules.homework.record

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Size
import androidx.lifecycle.MutableLiveData
import com.dalvator.common.dialog.CustomLoadingDialog
import com.dalvator.common.utils.ToastUtils
import com.dalvator.mediakit.edit.Mp4VideoCreator
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import java.io.File

class CorrectHomeworkRecordController {
    private lateinit var recordView: CorrectHomeworkRecordLayout
    private val layoutRecorder by lazy { CorrectHomeworkLayoutRecorder() }
    private val handler = Handler()

    private val progressDialog by lazy {
        CustomLoadingDialog.Builder(recordView.context)
                .setCancelOutside(false)
                .setCancelable(false)
                .setMessage("请稍等...")
                .create()
    }
    var progressNotifyFunc:((String)->Unit)? = null
    var isRecording = MutableLiveData<Boolean>(false)

    fun setRecordView(view: CorrectHomeworkRecordLayout) {
        this.recordView = view
        FileUtils.getRecordSaveDir("homework").apply {
            // Clear previous recordings before starting a new session
            listFiles().forEach {
                FileUtils.deleteLocalFile(it.path)
            }
            layoutRecorder.initLayoutRecorder(path, "demoapp_homework_")
            layoutRecorder.attachRecordView(view)
            // The callback is copied at this point, so progressNotifyFunc must be set before
            // setRecordView; later assignments do not reach the recorder.
            layoutRecorder.progressNotifyFunc = progressNotifyFunc
        }
    }

    // The encoder needs even dimensions, so odd sizes are rounded down
    fun calRecorderSize(): Size {
        val width = recordView.width
        val height = recordView.height
        // For example, a 1081x721 view gives 1080x720, and even sizes pass through unchanged.
        val evenWidth = if (width % 2 != 0) width - width % 2 else width
        val evenHeight = if (height % 2 != 0) height - height % 2 else height
        return Size(evenWidth, evenHeight)
    }

    fun start() {
        val recorderSize = calRecorderSize()
        // The drawing layer's buffer bitmap is sized to the recorder so both use the same even
        // dimensions.
        recordView.findViewById<SCDrawLayout>(R.id.picEditLayout).setBufferBitmapSize(recorderSize)
        layoutRecorder.startRecord(recorderSize.width, recorderSize.height)
        isRecording.value = true
    }

    fun stop() {
        layoutRecorder.stopRecord()
        isRecording.value = false
    }

    fun previewVideo(context: Context) {
        if (isRecording.value == true) {
            ToastUtils.showToast("请先结束录制")
            return
        }
        val recordFileList = layoutRecorder.outFileList
        if (recordFileList.isEmpty()) {
            ToastUtils.showToast(R.string.no_record_video)
            return
        }
        // A single file needs no merge, so it plays directly and the progress dialog is never
        // shown.
        if (recordFileList.size == 1) {
            Navigator.showVideoPlayerActivity(context as Activity, recordFileList[0].path, true)
            return
        }
        progressDialog.show()
        val outputFile = File(FileUtils.cacheTempDir, "demoapp${System.currentTimeMillis()}.mp4")
        Mp4VideoCreator(recordFileList, outputFile.path, {
            // Handler() was bound to the creating thread's looper, so the activity launch and the
            // dialog dismissal run on that thread.
            handler.post {
                Navigator.showVideoPlayerActivity(context as Activity, outputFile.path, true)
                progressDialog.dismiss()
            }
        }).startProcess()
    }

    fun recordAgain() {
        layoutRecorder.stopRecord()
        recordView.recordStatusChangeFunc(false)
        layoutRecorder.resetRecord()
        // start() runs one second after the stop and reset, and it recomputes the size from the
        // view at that moment.
        handler.postDelayed({start()}, 1000)
    }

    fun resetRecord() {
        layoutRecorder.resetRecord()
    }

    fun release() {
        if (isRecording.value == true) {
            layoutRecorder.stopRecord()
        }
        // The recorder is released 100 ms later, after any stopRecord; isRecording is not cleared
        // here.
        handler.postDelayed({layoutRecorder.release()}, 100)
    }

    fun saveToAlbum() {
        if (isRecording.value == true) {
            layoutRecorder.stopRecord()
            // Unlike release, this clears isRecording, so a later preview is no longer refused.
            isRecording.value = false
        }
        val recordFileList = layoutRecorder.outFileList
        if (recordFileList.isEmpty()) {
            return
        }
        // One file goes straight to the gallery, while several are merged first and saved from the
        // completion callback.
        if (recordFileList.size == 1) {
            FileUtils.saveVideoToGallery(recordView.context, recordFileList.first())
            return
        }
        val outputFile = File(FileUtils.cacheTempDir, "demoapp${System.currentTimeMillis()}_save.mp4")
        Mp4VideoCreator(recordFileList, outputFile.path, {
            handler.post {
                FileUtils.saveVideoToGallery(recordView.context, outputFile)
            }
        }).startProcess()
    }

    fun getRecordVideoCount() = layoutRecorder.outFileList.size
}
