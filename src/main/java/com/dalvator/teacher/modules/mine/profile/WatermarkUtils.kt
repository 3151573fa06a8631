/*
 * Stamps lines of text onto a mutable copy of a bitmap, either as a block in the bottom-right
 * corner or as a rotated, repeated pattern across the background. Each drawing method builds a
 * translucent, anti-aliased, shadowed Paint, copies the source bitmap and measures every line to
 * find the widest and tallest bounds, then draws through a Canvas onto the copy. The Context
 * overload turns fixed sp/dp sizes into pixels and delegates to the explicit-parameter version.
 */
package com.dalvator.teacher.modules.mine.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import com.dalvator.common.utils.DisplayUtils

object WatermarkUtils {
    /**
     * Defaults are white 16sp text, a 6dp gap between lines and 15dp padding from the right and
     * bottom edges.
     */
    fun drawTextToRightBottom(
        context: Context,
        bitmap: Bitmap,
        content: List<String>
    ) = drawTextToRightBottom(
        bitmap,
        content,
        DisplayUtils.sp2px(context, 16f).toInt(),
        Color.parseColor("#ffffff"),
        DisplayUtils.dp2px(context, 6f),
        DisplayUtils.dp2px(context, 15f),
        DisplayUtils.dp2px(context, 15f)
    )

    fun drawTextToRightBottom(
        bitmap: Bitmap,
        content: List<String>,
        fontSize: Int,
        color: Int,
        lineSpace: Int,
        paddingRight: Int,
        paddingBottom: Int
    ): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true
        paint.color = color
        // Alpha is set after color because setting color also replaces alpha; 80 of 255 gives
        // roughly 31% opacity.
        paint.alpha = 80
        paint.isAntiAlias = true
        paint.textSize = fontSize.toFloat()
        paint.setShadowLayer(2f, 2f, 2f, Color.BLACK)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val config = bitmap.config
        paint.isDither = true // 获取跟清晰的图像采样
        paint.isFilterBitmap = true // 过滤一些
        // The copy is requested mutable so a Canvas can draw on it; a null config falls back to
        // ARGB_8888.
        val bmp = bitmap.copy(config ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bmp)
        val bounds = Rect()
        var maxContentWidth = 0
        var height = 0
        // Width comes from the longest line so the block can be right-aligned, and height from the
        // tallest line so every row uses the same spacing.
        content.forEach {
            paint.getTextBounds(it, 0, it.length, bounds)
            if (bounds.width() > maxContentWidth){
                maxContentWidth = bounds.width()
            }
            if (bounds.height() > height){
                height = bounds.height()
            }
        }
        // Baseline y is height - paddingBottom - (size-index-1)*(lineHeight+lineSpace); for 3
        // lines, lineHeight 40, lineSpace 18, paddingBottom 45 and height 1000 the baselines are
        // 839, 897 and 955, so the last line sits on the bottom padding. All lines share one x, so
        // they are left-aligned inside the block.
        content.forEachIndexed { index, s ->
            canvas.drawText(s, (bmp.width-maxContentWidth-paddingRight).toFloat(), (bmp.height
                    -paddingBottom-(content.size-index-1)*height-(content.size-index-1)*lineSpace).toFloat(), paint)
        }

        return bmp
    }

    /**
     * 背景文字水印
     */
    fun backgroundWaterMark(
        bitmap: Bitmap,
        content: List<String>,
        fontSize: Int,
        color: Int
    ): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true
        paint.color = color
        paint.textSize = fontSize.toFloat()
        paint.alpha = 80
        paint.setShadowLayer(2f, 2f, 2f, Color.BLACK)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        val width: Int = bitmap.width
        val height: Int = bitmap.height
        val config: Bitmap.Config? = bitmap.config
        paint.isDither = true // 获取跟清晰的图像采样
        paint.isFilterBitmap = true // 过滤一些

        val bmp: Bitmap = bitmap.copy(config ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bmp) //画布
        canvas.rotate(-30f) //旋转

        val bounds = Rect()
        var maxTextWidth = 0
        var maxTextHeight = 0
        content.forEach {
            paint.getTextBounds(it, 0, it.length, bounds)
            if (bounds.width() > maxTextWidth){
                maxTextWidth = bounds.width()
            }
            if (bounds.height() > maxTextHeight){
                maxTextHeight = bounds.height()
            }
        }
        // An empty list, or lines that are all empty, returns the unchanged copy; otherwise step
        // would stay 0 and the inner loop would never reach width.
        if (maxTextWidth == 0) return bmp

        // 逐行绘制第一条文字，奇数行横向错开一个文字宽度
        var count = 0
        // Rows are a tenth of the height apart, and baseHeight grows before drawing, so for height
        // 1000 the rows fall at 200, 300, …, 1000.
        var baseHeight = height / 10
        val offset = baseHeight
        while (baseHeight < height){
            baseHeight += offset
            // Each row runs in the rotated coordinates from one bitmap width left of the origin up
            // to width.
            var baseWidth = -width
            // Even rows start at -width and odd rows start one text width further right, and after
            // that every step is two text widths; with width 500 and maxTextWidth 100, even rows
            // draw at -500, -300, …, 300 and odd rows at -400, -200, …, 400.
            var step = (count%2)*maxTextWidth
            count ++
            while (true){
                baseWidth += step
                if (baseWidth >= width){
                    break
                }
                // Only the first line is tiled; the check above guarantees the list isn't empty
                // here.
                canvas.drawText(content[0], baseWidth.toFloat(), baseHeight.toFloat(), paint)
                step = maxTextWidth*2
            }
        }

        return bmp
    }

    /**
     * 背景文字水印，目前直接返回原图
     */
    fun backgroundWaterMark2(
        bitmap: Bitmap,
        content: List<String>,
        fontSize: Int,
        color: Int,
        degress: Int
    ): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true
        paint.color = color
        paint.textSize = fontSize.toFloat()
        paint.alpha = 80
        paint.setShadowLayer(2f, 2f, 2f, Color.BLACK)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        val width: Int = bitmap.width
        val height: Int = bitmap.height
        val config: Bitmap.Config? = bitmap.config
        paint.isDither = true // 获取跟清晰的图像采样
        paint.isFilterBitmap = true // 过滤一些

        val bmp: Bitmap = bitmap.copy(config ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bmp) //画布

        return bitmap
    }
}
