/*
 * Prepares pictures for the homework drawing canvas. A picture file is loaded, scaled when
 * ImageUtils.calculateMaxSize asks for it, turned upright using its EXIF orientation and saved to
 * a homework path. It can then also get two watermarked copies sized to the visible drawing area,
 * one for each orientation. Blank watermarked pictures are built under a key string instead of a
 * source file. Each public entry point runs on the main dispatcher and shows a non-cancelable
 * loading dialog. It does the file work on IO, then dismisses the dialog and calls the callback on
 * main.
 */
package com.dalvator.teacher.modules.homework

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import com.afollestad.materialdialogs.MaterialDialog
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.ImageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object HomeworkEditorManager {
    /**
     * Marks a string returned by createBlankPicture as a blank-picture key rather than a real file
     * path.
     */
    const val URI_BLANK_PICTURE_PREFIX: String = "BlankPicture://"

    /**
     * If the file is missing, only a toast is shown and the callback is never invoked. Otherwise
     * the callback always runs once, with either the saved path or the original path.
     */
    fun compositePicture(activity: Activity, path: String, createWaterMarks: Boolean = true, callback: (String) -> Unit) {
        /**
         * 图片缩放、旋转和加水印比较耗时，在IO线程处理，期间显示不可取消的加载框
         */
        GlobalScope.launch(Dispatchers.Main) {
            val loadingDialog = MaterialDialog(activity).message(text = "正常处理图片,请稍后...")
            loadingDialog.cancelOnTouchOutside(false)
            loadingDialog.cancelable(false)
            loadingDialog.show()

            if (!FileUtils.isExist(path)) {
                loadingDialog.dismiss()
                activity.toast("所选资源不存在")
                return@launch
            }
            // Starts as the input path, so an early return from the IO block below hands the
            // original, unprocessed path to the callback and also skips watermarking.
            var relPath = path
            withContext(Dispatchers.IO) {
                // The triple holds the target width, the target height, and whether scaling is
                // needed at all.
                val result = ImageUtils.calculateMaxSize(path)
                val w = result.first
                val h = result.second
                val needScale = result.third
                val sourceBitmap = BitmapFactory.decodeFile(path)
                if (sourceBitmap == null) {
                    Logger.d("sourceBitmap null  return")
                    return@withContext
                }
                // Only 0, 90, 180 or 270 can come back, so any other EXIF orientation leaves the
                // image unrotated.
                val degree = readPictureDegree(path)

                if (needScale) {
                    if (w <= 0 || h <= 0) {
                        return@withContext
                    }
                    var scaledBitmap = ImageUtils.scale(sourceBitmap, w, h, true)

                    // Rotation is applied after scaling, so w and h describe the unrotated image;
                    // with degree 90, a 1000x800 scaled bitmap is saved as 800x1000.
                    if (degree != 0) {
                        val rotateMatrix = Matrix()
                        rotateMatrix.postRotate(degree.toFloat())
                        val rw = scaledBitmap.width
                        val rh = scaledBitmap.height
                        if (rw <= 0 || rh <= 0) {
                            return@withContext
                        }
                        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, rw, rh, rotateMatrix, true)
                    }

                    relPath = FileUtils.getHomeworkImageSavedPath(path)

                    FileUtils.saveHomeworkBitmapToFile(scaledBitmap, relPath)

                    scaledBitmap.recycle()

                    sourceBitmap.recycle()
                } else {
                    // Without scaling, the decoded bitmap is saved as is unless EXIF asks for a
                    // rotation.
                    var realBitmap = sourceBitmap
                    if (degree != 0) {
                        val rotateMatrix = Matrix()
                        rotateMatrix.postRotate(degree.toFloat())
                        val rw = sourceBitmap.width
                        val rh = sourceBitmap.height
                        if (rw <= 0 || rh <= 0) {
                            return@withContext
                        }
                        realBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, rw, rh, rotateMatrix, true)
                    }
                     relPath = FileUtils.getHomeworkImageSavedPath(path)
                    FileUtils.saveHomeworkBitmapToFile(realBitmap, relPath)
                    realBitmap.recycle()
                }
                // Watermarks are drawn from relPath, the corrected copy just saved, not from the
                // original file.
                if (createWaterMarks) {
                    //添加水印，需要时间
                    var saveRelPath = FileUtils.getHomeworkMarksSavedPath(relPath, 1)
                    // The status bar height is taken off the second dimension passed for each
                    // watermark variant.
                    val statusBarHeight = DisplayUtils.getStatusBarHeight(activity.baseContext)
                    ImageUtils.processorImageWithMarks(relPath, LoginManager.userName ,SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight - statusBarHeight, saveRelPath)

                    //添加水印2
                    saveRelPath = FileUtils.getHomeworkMarksSavedPath(relPath, 2)
                    // Width and height are swapped here, so variant 2 fits the drawing area turned
                    // the other way; with a 1080x1800 area and a 60 px bar, the target is
                    // 1800x1020.
                    ImageUtils.processorImageWithMarks(relPath, LoginManager.userName,SCDrawingDefines.visibleDrawingHeight, SCDrawingDefines.visibleDrawingWidth - statusBarHeight, saveRelPath)
                }
            }
            loadingDialog.dismiss()
            callback(relPath)
        }
    }

    /**
     * Flipped or transposed orientations return 0, and so does any exception while reading EXIF,
     * because it is swallowed.
     */
    fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: Exception) {
        }
        return degree
    }

    /**
     * 初始化白板图片，设置水印
     */
    fun createBlankPicture(activity: Activity, callback: (String) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val loadingDialog = MaterialDialog(activity).message(text = "正常处理图片,请稍后...")
            loadingDialog.cancelOnTouchOutside(false)
            loadingDialog.cancelable(false)
            loadingDialog.show()
            // The key combines user id, user name and the remote watermark text, which is empty
            // when no config is loaded. Both saved paths are derived from it, so the same user and
            // text reuse the same files.
            var contentStr = "$URI_BLANK_PICTURE_PREFIX${LoginManager.userId}.${LoginManager.userName}.${RemoteConfig.mWaterMarkerBean?.water_mark_contents
                    ?: ""}"
            withContext(Dispatchers.IO) {
                val statusBarHeight = DisplayUtils.getStatusBarHeight(DalvaTorApplication.appContext)
                val savePath = FileUtils.getHomeworkMarksSavedPath(contentStr, 1)
                val isSaved = FileUtils.isExist(savePath)
                // An existing file is kept as is, so blank pictures are generated only once per
                // key.
                if (!isSaved) {
                    ImageUtils.processorImageWithBlank(LoginManager.userName, SCDrawingDefines.visibleDrawingWidth,
                            SCDrawingDefines.visibleDrawingHeight, savePath)
                }

                val savePath2 = FileUtils.getHomeworkMarksSavedPath(contentStr, 2)
                val isSaved2 = FileUtils.isExist(savePath2)
                if (!isSaved2) {
                    // With a 1080x1800 area and a 60 px bar, this variant is 1860x1020, unlike
                    // compositePicture, which only subtracts the bar.
                    ImageUtils.processorImageWithBlank(
                            LoginManager.userName, SCDrawingDefines.visibleDrawingHeight + statusBarHeight,
                            SCDrawingDefines.visibleDrawingWidth - statusBarHeight, savePath2)
                }
            }
            loadingDialog.dismiss()
            callback(contentStr)
        }
    }

    /**
     * Runs the same scale-and-rotate pipeline with watermarking turned off, so the callback gets
     * only the corrected copy's path.
     */
    fun compositeMaterialPicture(activity: Activity, path: String, callback: (String) -> Unit) {
        compositePicture(activity, path, false, callback)
    }

}
