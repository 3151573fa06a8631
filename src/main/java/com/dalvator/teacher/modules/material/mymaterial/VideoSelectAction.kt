/*
 * Handles the video picker's result using the first picked file: after checking that it exists and
 * passes the remote config duration check, it is transcoded behind a progress dialog. On success
 * the transcoded file's path opens the creation screen in mode 3; an over-long video shows a limit
 * dialog, and a failure shows a toast.
 */
package com.dalvator.teacher.modules.material.mymaterial

import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.SolidDialog
import com.dalvator.teacher.utils.VideoUtil
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import java.io.File

class VideoSelectAction(private val owner: AddMaterialVideoSelect): Action<ArrayList<AlbumFile>> {
    override fun onAction(it: ArrayList<AlbumFile>) {
        if (it.isNotEmpty() && FileUtils.isExist(it[0].path)) {
            //从本地选视频
            val originFile = it[0].path
            // A video that fails this check is never transcoded.
            if (!RemoteConfig.checkUploadVideoDuration(originFile)) {
                //上传的视频长度受限
                SolidDialog.showUploadVideoLimit(owner.fragment.requireActivity())
            } else {
                // Both cancel flags are off so the dialog stays up until a callback dismisses it.
                val dialog = ProgressLoadingDialog.Builder(owner.fragment.requireActivity())
                    .setCancelOutside(false)
                    .setCancelable(false)
                    .setMessage("正在压缩，请等待...")
                    .create()
                dialog.show()
                // Uses the application context, and 960 is forwarded as given; progress, failure
                // and success all arrive through this callback.
                VideoUtil.transcodeVideo(owner.activity.applicationContext, File(originFile), 960, object : VideoUtil.EditCallback {
                    override fun onProgress(progress: Float) {
                        dialog.setProgress(progress)
                    }

                    override fun onFail(error: String) {
                        //压缩失败
                        dialog.dismiss()
                        ToastUtils.showToast("压缩失败,请重新上传。")
                    }

                    override fun onSuccess(file: File?) {
                        //压缩成功
                        dialog.dismiss()
                        ToastUtils.showToast("压缩成功")

                        // A null file still dismisses the dialog and shows the toast, but opens
                        // nothing.
                        file?.let {
                            Navigator.showMaterialCreateActivity(owner.activity, 3, file.absolutePath)
                        }
                    }
                })
            }
        } else {
            //视频不存在，或者视频路径不存在
            owner.fragment.toast("选择的图片不存在，请重新进行选择")
        }
    }
}
