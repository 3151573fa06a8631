/*
 * Builds a composite screenshot of an Activity. getRootViewBitmap captures the window's decor view
 * through its drawing cache and crops off the rows above the visible display frame.
 * startScreenshot copies that capture into a new ARGB_8888 bitmap and paints each FrameComponent's
 * bitmap into its componentPosition rectangle in list order, so later components cover earlier
 * ones where they overlap.
 */
package com.dalvator.teacher.modules.tool

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import com.dalvator.common.utils.Logger
import com.dalvator.mediakit.video.FrameComponent

object ScreenshotUtils {

    fun startScreenshot(
        context: Activity,
        components: List<FrameComponent>
    ): Bitmap? {
        val rootBitMap: Bitmap? = getRootViewBitmap(context)
        if (rootBitMap != null) {
            // The result has the cropped capture's size, so component rectangles are read with
            // their origin just below the status bar.
            val resultBitmap = Bitmap.createBitmap(
                rootBitMap.width, rootBitMap.height,
                Bitmap.Config.ARGB_8888
            )
            //把rootView画到Bitmap上
            val canvas = Canvas(resultBitmap)
            canvas.drawBitmap(rootBitMap, 0f, 0f, null)
            //把各个组件画到bitmap上面
            if (components.isNotEmpty()) {
                for (component in components) {
                    val rect = component.componentPosition
                    // Rectangles with zero or negative width or height are skipped; otherwise a
                    // null source rect stretches the whole component bitmap to fill rect.
                    if (rect.width() > 0 && rect.height() > 0) {
                        Logger.d("里面的bitmap 开始draw")
                        canvas.drawBitmap(component.componentBitmap, null, rect, null)
                    }
                }
            }
            canvas.save()
            canvas.restore()
            return resultBitmap
        }
        return null
    }

    /**
     * 获取屏幕rootView的截图（去掉状态栏部分）
     */
    fun getRootViewBitmap(context: Activity): Bitmap {
        context.window.decorView.isDrawingCacheEnabled = true
        context.window.decorView.buildDrawingCache()
        val bitmap =
            context.window.decorView.drawingCache
        val frame = Rect()
        context.window.decorView.getWindowVisibleDisplayFrame(frame)
        // E.g. a 1080x1920 display with frame.top 72 gives a 1080x1848 crop starting at y 72.
        val statusBarHeight = frame.top
        println(statusBarHeight)
        val width: Int =
            context.windowManager.defaultDisplay.width
        val height: Int =
            context.windowManager.defaultDisplay.height
        val bmp =
            Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight)
        context.window.decorView.destroyDrawingCache()
        return bmp
    }
}
