/*
 * Renders the draw layout's content onto a white bitmap, scales it to 740 pixels wide, applies the
 * layout's rotation and writes it as a JPEG into the homework save directory. The work starts in a
 * coroutine on the activity's IO dispatcher. Drawing onto the canvas, the gallery insert, the
 * media-scan broadcast and both callbacks switch to the main dispatcher. On success a
 * HomeworkCorrectHistory row is inserted through historyDao before callback receives the file. An
 * empty capture area or any non-cancellation exception calls errorCallback instead.
 */
package com.dalvator.teacher.modules.homework.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.provider.MediaStore
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.database.bean.HomeworkCorrectHistory
import com.dalvator.teacher.database.dao.HomeworkCorrectHistoryDao
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.getUri
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class SaveBitmapToLocal {

    /**
     * 保存图片到本地
     */
    fun savePic(
        activity: BaseActivity,
        drawLayout: SCDrawLayout,
        historyDao: HomeworkCorrectHistoryDao,
        callback: (File) -> Unit = {},
        errorCallback: () -> Unit
    ) {
        try {
            // The inner try lives inside the coroutine because exceptions thrown there never reach
            // the outer catch.
            activity.launch(Dispatchers.IO) {
                try {
                // Only half of realViewHeight is captured, so a 1480x2000 layout yields a
                // 1480x1000 bitmap. Returns with no file or history row when the capture has no
                // area.
                if (drawLayout.getRealViewWidth() <= 0 || drawLayout.getRealViewHeight() / 2 <= 0) {
                    withContext(Dispatchers.Main) { errorCallback() }
                    return@launch
                }
                val bitmap = Bitmap.createBitmap(
                    drawLayout.getRealViewWidth(),
                    drawLayout.getRealViewHeight() / 2,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                // Only the drawing call switches to main; allocation, scaling and encoding stay on
                // IO.
                withContext(Dispatchers.Main){
                    drawLayout.drawBitmap(canvas)
                }

                val matrix = Matrix()
                var dstWidth = bitmap.width.toFloat()
                var dstHeight = bitmap.height.toFloat()

                //旋转
                matrix.preRotate(drawLayout.rotation)

                //缩放
                if (dstWidth != 740f) {
                    val scale = dstWidth / 740f
                    dstHeight /= scale
                    dstWidth = 740f
                }
                var fileName = "SCTeacher_${System.currentTimeMillis()}.JPG"
                val file = File(FileUtils.getHomeworkSavedDir(), fileName)

                Logger.d("savePic: " + file.absolutePath)
                Logger.d("dstWidth:$dstWidth,dstHeight:$dstHeight")
                // Scaling is skipped when the target already equals the capture size, and bg is
                // then the capture bitmap itself.
                val bg = if (bitmap.width.toFloat() != dstWidth || bitmap.height.toFloat() != dstHeight) {
                    try {
                        Bitmap.createScaledBitmap(bitmap, dstWidth.toInt(), dstHeight.toInt(), true)
                    } catch (e: Exception) {
                        // If the first scale throws, one garbage-collection hint and one retry
                        // follow; a second throw goes to the catch below and errorCallback.
                        System.gc()
                        Bitmap.createScaledBitmap(bitmap, dstWidth.toInt(), dstHeight.toInt(), true)
                    }
                } else {
                    bitmap
                }

                // With a rotation matrix the result takes the rotated bounds, so a 90-degree
                // rotation turns 740x500 into 500x740.
                var correctBitmap = Bitmap.createBitmap(
                    bg,
                    0,
                    0,
                    dstWidth.toInt(),
                    dstHeight.toInt(),
                    matrix,
                    false
                )

                bg?.recycle()

                // JPEG quality is 30; `use` closes the stream even if compress throws.
                FileOutputStream(file).use { out ->
                    correctBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)
                }
                correctBitmap.recycle()
                bitmap.recycle()

                //把数据保存在数据库里面
                historyDao.insert(HomeworkCorrectHistory(file.name, file.absolutePath))
                // The history row is already stored here, so a failed gallery insert is only
                // printed and the broadcast and callback still run.
                withContext(Dispatchers.Main) {
                    try {
                        MediaStore.Images.Media.insertImage(
                            activity.contentResolver,
                            file.absolutePath, file.name, null
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = file.getUri()
                    activity.sendBroadcast(intent)
                    callback(file)
                }
                } catch (e: Exception) {
                    // Cancellation is rethrown so a cancelled coroutine ends without reporting an
                    // error.
                    if (e is CancellationException) throw e
                    Logger.d("课堂作业图片处理异常message=${e.message}")
                    withContext(Dispatchers.Main) { errorCallback() }
                }
            }
        } catch (e: Exception) {

            // Only exceptions raised while starting the coroutine land here; errorCallback is not
            // called on this path.
            Logger.d(
                "课堂作业图片处理异常" +
                        "message=${e.message} " +
                        " track=${e.printStackTrace()} "
            )
        }

    }
}
