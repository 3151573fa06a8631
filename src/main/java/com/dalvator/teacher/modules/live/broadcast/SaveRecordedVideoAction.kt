/*
 * Saves a finished classroom recording as an .mp4 file under a name the user chose. A single
 * recorded segment is moved to the output file, and the service is told to save and exit. Several
 * segments are sorted by name and merged by VideoCreator while a non-cancelable progress dialog is
 * shown. RecordVideoEditorListener takes over when that processing ends.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.content.Context
import android.net.Uri
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.panels.dialog.SCLiveSaveVideoDialog
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.modules.tool.video.VideoCreator
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.VideoUtil
import java.io.File

class SaveRecordedVideoAction constructor(internal val service: SCLiveBroadCastActivity.SCBroadCastMethodService, private val saveDialog: SCLiveSaveVideoDialog, private val recordFileList: Array<File>, internal val recordFileDir: File) : (String) -> Unit {

    override fun invoke(fileName: String) {
        // A blank name such as "  " trims to length 0, so a toast is shown and the save dialog
        // stays open.
        val nameLength = fileName.trim().length
        if (nameLength == 0) {
            ToastUtils.showToast("视频名不能为空")
            return
        }
        saveDialog.dismiss()
        // The name is used untrimmed, so " a" becomes " a.mp4".
        val outputFile = LocalVideoManager.getRecordCourseSaveStoreFile(fileName + ".mp4")

        if (recordFileList.size == 1) {
            //单个文件直接复命名
            FileUtils.moveFile(recordFileList[0].absolutePath, outputFile.absolutePath)
            service.recordVideoSaveAndExit(recordFileDir)
        } else {
            //合成
            //排序文件名
            recordFileList.sortWith(compareBy { it.name })
            val fileList = ArrayList<File>()
            for (file in recordFileList) {
                fileList.add(file)
            }
            val progressDialog = ProgressLoadingDialog.Builder(service.activity as Context)
                    .setCancelOutside(false)
                    .setCancelable(false)
                    .setMessage("正在生成视频...").create()
            progressDialog.setProgress(0.0f)
            progressDialog.show()
            // If the first segment's metadata can't be read, option is null and VideoCreator gets
            // no output option.
            val option = VideoUtil.getSimpleMetadata(DalvaTorApplication.appContext, Uri.fromFile(fileList.first()))?.run {
                VideoCreator.OutputOption(width, height, 15)
            }
            VideoCreator(fileList, outputFile.absolutePath, option, SCLiveBroadCastActivity.RecordVideoEditorListener(this, progressDialog, outputFile)).startProcess()
        }
    }

}
