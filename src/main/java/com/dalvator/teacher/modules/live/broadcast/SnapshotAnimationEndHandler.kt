/*
 * Runs once the snapshot animation ends. It writes the captured bitmap to a local file and uploads
 * it; on success it moves the file to its resource URL and sets the animation-end flag. It shares
 * two flags with SnapshotDrawLayoutAction, and whichever side sets its flag second calls
 * saveBitmapToGallery. Upload failures go to SnapshotUploadFailureHandler.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.utils.FileUtils
import kotlin.jvm.internal.Ref

internal class SnapshotAnimationEndHandler(
    val owner: SCBroadCastPopoverInterface,
    val originalBitmap: Ref.ObjectRef<Bitmap?>,
    val activity: SCLiveBroadCastActivity,
    val mIsAnimationEnd: Ref.BooleanRef,
    val mIsLoadUserIconSuccess: Ref.BooleanRef,
    val saveBitmapToGallery: () -> Unit
): () -> Unit {
    override fun invoke() {
        // 上传成功以后用户图标也加载成功了 开始保存并显示弹窗
        originalBitmap.element?.let { FileUtils.saveBitmapToLocal(it) }?.let { file ->
            val path = file.absolutePath
            owner.mPropertyService.mFileViewModel.uploadSnapShotImageFile(
                file,
                1, owner.mPropertyService.mCourseScheduleId,
                {
                    FileUtils.copyLocalFileToResourceUrl(path, it)
                    // The path is captured before the upload, so the local copy is deleted only
                    // after it has been copied to the URL the callback receives.
                    FileUtils.deleteLocalFile(path)
                    mIsAnimationEnd.element = true
                    if (mIsLoadUserIconSuccess.element) {
                        saveBitmapToGallery()
                    }
                },
                (SnapshotUploadFailureHandler(
                     this
                ))
            )
        } ?: activity.mDrawingDataSource.notificationFromDrawing(
            "没有办法保存一个图片，是不是手机的存储已经满了？",
            SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000
        )
    }
}
