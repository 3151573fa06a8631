/*
 * Works out target sizes for local images by reading only their bounds, and renders homework
 * images to files. The size helpers set inJustDecodeBounds so no pixels are loaded, then compare
 * the image with a target box or with the fixed maximum width. Each of the two render methods
 * creates an ARGB_8888 canvas and draws either a centred source image or a faint fill. It then
 * adds an optional centred name and a bottom-right watermark from RemoteConfig, hands the bitmap
 * to FileUtils and recycles it, so that bitmap must not be used afterwards.
 */
package com.dalvator.teacher.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Size
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.dp2pxf
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import java.io.File
import kotlin.math.max
import kotlin.math.min

object ImageUtils {

    /**
     * Width cap for calculateMaxSize; wider images are narrowed to it and keep their aspect ratio.
     */
    private const val MAX_WIDTH = 740

    /**
     * 计算时图片拉伸到最佳大小 不超过
     * @param localFilePath 文件
     * @param vSize 最佳宽高
     */
    fun calculateBestSize(localFilePath: String, vSize: Size): Pair<Int, Int> {
        // Only bounds are decoded, so decodeFile returns no bitmap and outWidth and outHeight
        // carry the file's dimensions.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // 加载本地文件
        BitmapFactory.decodeFile(localFilePath, options)
        val imgW = options.outWidth
        val imgH = options.outHeight
        val scaleW = imgW.toFloat().div(vSize.width)
        val scaleH = imgH.toFloat().div(vSize.height)
        // Dividing both sides by the larger ratio makes the tighter side exactly match vSize and
        // keeps the aspect ratio. For example, 1000x500 into 500x500 gives ratios 2 and 1, so the
        // result is 500x250, while 200x100 into 500x500 gives 0.4 and 0.2 and is enlarged to
        // 500x250.
        val minScale = min(scaleW, scaleH)
        val maxScale = max(scaleW, scaleH)
        // 最适的拉伸：整体拉伸 全部放大或全部缩小  否则拉伸到最大的地方
        return if (minScale < 1 && maxScale < 1) {
            Pair((imgW / maxScale).toInt(), (imgH / maxScale).toInt())
        } else {
            Pair((imgW / maxScale).toInt(), (imgH / maxScale).toInt())
        }
    }

    /**
     * 获取图片最大尺寸
     * @param localFilePath 文件
     */
    fun calculateMaxSize(localFilePath: String): Triple<Int, Int, Boolean> {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // 加载本地文件
        BitmapFactory.decodeFile(localFilePath, options)
        val imgW = options.outWidth
        val imgH = options.outHeight
        // Images no wider than MAX_WIDTH keep their size and report false. Wider ones are narrowed
        // to MAX_WIDTH and their height is divided by the same ratio, so 1480x1000 gives ratio 2
        // and returns 740x500 with true.
        return if (imgW <= MAX_WIDTH) {
            Triple(imgW, imgH, false)
        } else {
            val scaleW = imgW.toFloat().div(MAX_WIDTH)
            val h = imgH.div(scaleW)
            Triple(MAX_WIDTH, h.toInt(), true)
        }
    }

    /**
     * 按比例缩小到不超过指定宽高，已合适时保持原大小
     */
    fun calculateMinSize(localFilePath: String, vSize: Size): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // 加载本地文件
        BitmapFactory.decodeFile(localFilePath, options)
        val imgW = options.outWidth
        val imgH = options.outHeight
        val scaleW = imgW.toFloat().div(vSize.width)
        val scaleH = (imgH.toFloat()).div(vSize.height)
        // This never enlarges: when both sides are already under vSize, the original size comes
        // back. Otherwise the larger ratio shrinks the image to fit, so 2000x1000 into 1000x1000
        // gives 1000x500. A ratio of exactly 1 takes the scaling branch and yields the same size.
        val maxScale = max(scaleW, scaleH)
        // 已经合适的大小 不用拉伸
        return if (maxScale < 1) {
            Pair(imgW, imgH)
        } else {
            Pair((imgW / maxScale).toInt(), (imgH / maxScale).toInt())
        }
    }

    /**
     * 按照指定的宽高进行缩放
     * @param src 源图片
     * @param newWidth 新的宽
     * @param newHeight 新的高
     * @param recycle  如果为true且目标与原来的大小不一致
     */
    fun scale(src: Bitmap, newWidth: Int, newHeight: Int, recycle: Boolean = false): Bitmap {
        val dstBmp = Bitmap.createScaledBitmap(src, newWidth, newHeight, true)
        //需要回收时释放原图
        if (recycle && (src != null && !src.isRecycled) && dstBmp != src) {
            // Recycling is skipped when createScaledBitmap hands back src itself, as it can when
            // the size is unchanged, so the returned bitmap stays usable.
            src.recycle()
        }
        return dstBmp
    }

    /**
     * 加水印
     */
    fun processorImageWithMarks(
        sourceFilePath: String,
        teacherName: String = "",
        newWidth: Int,
        newHeight: Int,
        dstFilePath: String
    ) {
        //原图片信息
        val oldOp = BitmapFactory.Options()

        // 加载本地文件
        val srcBitmap = BitmapFactory.decodeFile(sourceFilePath, oldOp)

        //目标图片信息
        val dstBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)

        // oldOp is filled by the full decode, so outWidth and outHeight give the source size used
        // for centring. A source larger than the target gets negative offsets and is clipped on
        // both sides.
        val canvas = Canvas(dstBitmap)
        // The source is drawn centred, so the name above it sits in the middle of the top margin.
        srcBitmap?.let { canvas.drawBitmap(it, (newWidth - oldOp.outWidth) / 2f, (newHeight - oldOp.outHeight) / 2f, null) }
        // The source is freed right after drawing; only dstBitmap is needed from here on.
        srcBitmap?.recycle()


        //填入主题名字
        val tempPaint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        if (teacherName.isNotEmpty()) {
            val rect = Rect()
            tempPaint.textSize = DisplayUtils.sp2px(DalvaTorApplication.appContext, 25f)
            tempPaint.getTextBounds(teacherName, 0, teacherName.length, rect)
            // The name is centred horizontally from its measured bounds. Its baseline is a quarter
            // of the height difference, so a target height of 1000 and a source height of 800 put
            // it at y=50.
            canvas.drawText(
                teacherName,
                newWidth / 2f - ((rect.right - rect.left).div(2f)),
                ((newHeight - oldOp.outHeight)).div(4f),
                tempPaint
            )
        }
        //画水印
        RemoteConfig.mWaterMarkerBean?.water_mark_contents?.let { watermark ->
            val markTextPaint = TextPaint(tempPaint).apply {
                // The copy of tempPaint keeps anti-aliasing and fill style. The text size is set
                // before measuring so that the bounds match the drawn size.
                val rect = Rect()
                textSize = DisplayUtils.sp2px(DalvaTorApplication.appContext, 22f)
                getTextBounds(watermark, 0, watermark.length, rect)
                // The text's right edge meets the bitmap's right edge, and the baseline sits one
                // text-bounds height above the bottom.
                val offsetW = newWidth - measureText(watermark)

                val offsetH = (newHeight - (rect.bottom - rect.top)).toFloat()

                color = Color.WHITE
                typeface = Typeface.DEFAULT_BOLD
                setShadowLayer(3f, -5f, 5f, Color.parseColor("#80000000"))
                canvas.drawText(watermark, offsetW, offsetH, this)
            }
        }
        //存储
        FileUtils.saveHomeworkBitmapToFile(dstBitmap, dstFilePath)
        // dstBitmap is recycled straight after the save call, so FileUtils must be finished with
        // it when that call returns.
        dstBitmap.recycle()
    }

    /**
     * Same layout as processorImageWithMarks but with no source image. The canvas gets an almost
     * transparent black wash, the name's baseline is fixed 60dp from the top, and an empty
     * watermark is skipped.
     */
    fun processorImageWithBlank(
        teacherName: String = "",
        dstWidth: Int,
        dstHeight: Int,
        dstFilePath: String
    ) {
        //目标图片信息
        val dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        val shadowPaint = Paint().apply {
            color = Color.parseColor("#05000000")
        }
        canvas.drawRect(0f, 0f, dstWidth.toFloat(), dstHeight.toFloat(), shadowPaint)
        //填入主题名字
        val tempPaint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        if (teacherName.isNotEmpty()) {
            val rect = Rect()
            tempPaint.textSize = DisplayUtils.sp2px(DalvaTorApplication.appContext, 25f)
            tempPaint.getTextBounds(teacherName, 0, teacherName.length, rect)
            canvas.drawText(
                teacherName,
                dstWidth / 2f - ((rect.right - rect.left).div(2f)),
                dp2pxf(60),
                tempPaint
            )
        }

        //画水印
        RemoteConfig.mWaterMarkerBean?.water_mark_contents?.let { watermark ->
            if (watermark.isEmpty()) {
                return@let
            }
            val markTextPaint = TextPaint(tempPaint).apply {
                val rect = Rect()
                textSize = DisplayUtils.sp2px(DalvaTorApplication.appContext, 22f)
                getTextBounds(watermark, 0, watermark.length, rect)
                val offsetW = dstWidth - measureText(watermark)

                val offsetH = (dstHeight - (rect.bottom - rect.top)).toFloat()

                color = Color.WHITE
                typeface = Typeface.DEFAULT_BOLD
                setShadowLayer(3f, -5f, 5f, Color.parseColor("#80000000"))
                canvas.drawText(watermark, offsetW, offsetH, this)
            }
        }
        //存储
        FileUtils.saveHomeworkBitmapToFile(dstBitmap, dstFilePath)
        dstBitmap.recycle()
    }


    /**
     *图片默认随机
     */
    fun getRandomUserDefaultImage() = when ((1..10).random()) {
        // random() over 1..10 is inclusive, so each of the ten drawables is equally likely, and 1
        // reaches the else branch.
        2 -> R.drawable.icon_masic_img2
        3 -> R.drawable.icon_masic_img3
        4 -> R.drawable.icon_masic_img4
        5 -> R.drawable.icon_masic_img5
        6 -> R.drawable.icon_masic_img6
        7 -> R.drawable.icon_masic_img7
        8 -> R.drawable.icon_masic_img8
        9 -> R.drawable.icon_masic_img9
        10 -> R.drawable.icon_masic_img10
        else -> R.drawable.icon_masic_img1
    }


    /**
     *  获取图片宽高
     */
    fun getLocalImgSize(localFilePath: String): Size? {
        // Returns null only for a missing path; an existing file gets its size from a bounds-only
        // decode.
        if (File(localFilePath).exists()) {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // 加载本地文件
            BitmapFactory.decodeFile(localFilePath, options)
            return Size(options.outWidth, options.outHeight)
        }
        return null
    }

    fun getBitmap(localFilePath: String): Bitmap? {
        // Decodes the whole file at full resolution with default options.
        if (File(localFilePath).exists()) {
            // 加载本地文件
            return BitmapFactory.decodeFile(localFilePath)
        }
        return null
    }
}
