/*
 * Lets the user pick one system video, checks it, compresses it and uploads the result for the
 * course fragment. Only the first item of the album result is used. A missing file gives a toast,
 * and a video that fails the remote duration check gets a limit dialog and stops there. Otherwise
 * a loading dialog that cannot be dismissed tracks transcoding progress, and on success the output
 * file is uploaded through mMaterialUploadViewModel.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.utils.ResourceSelectFactory
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.SolidDialog
import com.dalvator.teacher.utils.VideoUtil
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile

import java.io.File

class VideoSelectAction(private val fragment: CourseCreateNew2Fragment): () -> Unit {
    override fun invoke() {
        ResourceSelectFactory.createSystemVideoSingleSelect(fragment.requireActivity())
                .onResult(Action<ArrayList<AlbumFile>> { result ->
                    if (result.isNotEmpty() && FileUtils.isExist(result[0].path)) {
                        //判断时长超过限制不让上传
                        if (!RemoteConfig.checkUploadVideoDuration(result[0].path)) {
                            // This runs when checkUploadVideoDuration returns false, and the early
                            // return skips both compression and upload.
                            SolidDialog.showUploadVideoLimit(fragment.requireActivity());
                            return@Action
                        }

                        // Both cancel options are off, so the user cannot close the dialog while
                        // transcoding runs. Only onFail and onSuccess dismiss it.
                        val loading = ProgressLoadingDialog.Builder(fragment.requireActivity())
                                .setCancelOutside(false)
                                .setCancelable(false)
                                .setMessage("正在压缩，请等待...")
                                .create()
                        loading.show()
                        VideoUtil.transcodeVideo(fragment.requireContext(),
                                File(result[0].path),
                                960,
                                object : VideoUtil.EditCallback {
                                    override fun onProgress(percent: Float) {
                                        // The percent from the transcoder is forwarded unchanged
                                        // to the dialog's progress display.
                                        loading.setProgress(percent)
                                    }

                                    override fun onFail(msg: String) {
                                        loading.dismiss()
                                        ToastUtils.showToast("压缩失败,请重新选择。")
                                    }

                                    override fun onSuccess(destFile: File?) {
                                        loading.dismiss()
                                        ToastUtils.showToast("压缩成功")
                                        // Compression is done at this point, so the compression
                                        // dialog gives way to the fragment's own progress
                                        // indicator for the upload.
                                        fragment.showProgress()
                                        destFile?.apply {
                                            fragment.mMaterialUploadViewModel.uploadMaterialVideo(this, null)
                                        }
                                    }
                                })
                    } else {
                        // This is reached both for an empty result and for a path that FileUtils
                        // reports as missing.
                        fragment.toast("视频不存在，请重新选择")
                    }
                }).start()
    }
}
