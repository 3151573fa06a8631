/*
 * Builds the Android Paint for a drawing stroke from a brush option's color, mode and width.
 * getPaint picks one of two long-lived paints, an eraser for the clear color and a line paint for
 * every other color, and hands it to adjust, which resets and reconfigures that same object and
 * returns it. Chalk modes texture the paint with a tiled bitmap recolored per color string and
 * cached in two maps. Those paths read the context and default shaders that init sets, so init
 * must run first. Because the returned Paint is shared, each getPaint call changes the paint
 * returned before.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader

import com.dalvator.common.utils.BitmapUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R

class SCDrawFacility {
    private val mLinePathEffect = PathEffect()
    /**
     * Default stroke width, 1.5 dp in pixels, read through the application context when the object
     * is built; LINE and HIGHLIGHTER use it for widths that have no fraction of the visible width.
     */
    private val mLinePathStrokeWidth =
        DisplayUtils.dp2px(DalvaTorApplication.appContext, 1.5F)
    /**
     * Dash pattern of 2 px drawn then 5 px gap, used by DASH; the lengths are fixed pixels and do
     * not grow with the stroke width.
     */
    private val mDashPathEffect = DashPathEffect(floatArrayOf(2F, 5F), 0F)
    /**
     * Longer pattern of 5 px drawn then 10 px gap, used only by MORE_DASH.
     */
    private val mMoreDashPathEffect = DashPathEffect(floatArrayOf(5F, 10F), 0F)
    private lateinit var mContext: Context
    /**
     * Outer chalk shaders keyed by the brush color string, filled lazily and not cleared here, so
     * each color is decoded and recolored at most once.
     */
    private val mMapOfBipShaderForChalkOuter =
        HashMap<String, BitmapShader>()
    private val mMapOfBipShaderForChalkInner =
        HashMap<String, BitmapShader>()
    /**
     * Uncolored chalk textures set by init; they also serve as the cached result when recoloring
     * returns null.
     */
    private lateinit var mChalkOuterColor0BmpShader: BitmapShader
    private lateinit var mChalkInnerColor0BmpShader: BitmapShader

    //Other
    private val mLinePaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.MITER
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    //Eraser
    private val mEraserPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        //Style
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        //Color
        color = Color.TRANSPARENT
        //Xfermode
        xfermode =
            PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Decodes both chalk textures as ARGB_8888 so their alpha is kept, and wraps each in a shader
     * that repeats it in both directions; until this runs, any chalk request fails on the
     * uninitialized context or shaders.
     */
    fun init(context: Context) {
        mContext = context
        val res = mContext.resources

        var options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        mChalkInnerColor0BmpShader = BitmapShader(
            BitmapFactory.decodeResource(
                res,
                R.drawable.live_class_pen_chalk_inner_color0, options
            ),
            Shader.TileMode.REPEAT,
            Shader.TileMode.REPEAT
        )
        mChalkOuterColor0BmpShader = BitmapShader(
            BitmapFactory.decodeResource(
                res,
                R.drawable.live_class_pen_chalk_outner_color0, options
            ),
            Shader.TileMode.REPEAT,
            Shader.TileMode.REPEAT
        )
    }

    //获取绘制工具
    fun getPaint(brushOpt: SCBrushOpt): Paint {
        // The clear color selects the eraser paint and any other color the line paint; both go
        // through adjust with the option's mode and width.
        var paint: Paint
        when (brushOpt.color) {
            SCBrushColor.SCBrushColorClear -> paint = adjust(
                mEraserPaint,
                brushOpt.color,
                brushOpt.mode,
                brushOpt.width
            )
            else -> paint = adjust(
                mLinePaint,
                brushOpt.color,
                brushOpt.mode,
                brushOpt.width
            )
        }
        return paint
    }

    /**
     * Decodes the outer texture, asks BitmapUtils to recolor it, and caches either a new tiled
     * shader or, when the result is null, the default shader under the same key, so later calls
     * for that color neither decode nor retry.
     */
    private fun getBitmapShadeForChalkOuter(colorStr: String): BitmapShader? {
        if (mMapOfBipShaderForChalkOuter.containsKey(colorStr)) {
            Logger.d("已经存在一个了 getBitmapShadeForChalkOuter")
            return mMapOfBipShaderForChalkOuter[colorStr]
        }
        Logger.d("不存在去重新渲染一个 getBitmapShadeForChalkOuter")
        val src = BitmapFactory.decodeResource(
            mContext.resources,
            R.drawable.live_class_pen_chalk_outner_color0
        )
        val utils = BitmapUtils
        val transferedBitmap = utils.replaceBitmapColor(src, colorStr)
        var bipShader: BitmapShader
        if (transferedBitmap == null) {
            // fall back to the default chalk texture when recoloring fails
            bipShader = mChalkOuterColor0BmpShader
            mMapOfBipShaderForChalkOuter[colorStr] = bipShader
        } else {
            bipShader = BitmapShader(
                transferedBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
            mMapOfBipShaderForChalkOuter[colorStr] = bipShader
        }
        return bipShader
    }

    /**
     * Mirrors the outer version for the inner texture; the !! holds because only non-null shaders
     * are ever stored in this map.
     */
    private fun getBitmapShadeForChalkInner(colorStr: String): BitmapShader {
        if (mMapOfBipShaderForChalkInner.containsKey(colorStr)) {
            Logger.d("已经存在一个了 getBitmapShadeForChalkInner")
            return mMapOfBipShaderForChalkInner[colorStr]!!
        }
        Logger.d("不存在去重新渲染一个  getBitmapShadeForChalkInner")
        val src = BitmapFactory.decodeResource(
            mContext.resources,
            R.drawable.live_class_pen_chalk_inner_color0
        )
        val utils = BitmapUtils
        val transferedBitmap = utils.replaceBitmapColor(src, colorStr)
        var bipShader: BitmapShader
        if (transferedBitmap == null) {
            // fall back to the default chalk texture when recoloring fails
            bipShader = mChalkInnerColor0BmpShader
            mMapOfBipShaderForChalkInner[colorStr] = bipShader
        } else {
            bipShader = BitmapShader(
                transferedBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
            mMapOfBipShaderForChalkInner[colorStr] = bipShader
        }
        return bipShader
    }

    /*获取相应的画笔 不同的画笔颜色 不同的模式*/
    private fun adjust(
        paint: Paint,
        brushColor: SCBrushColor,
        brushMode: SCBrushMode,
        brushWidth: SCBrushWidthType
    ): Paint {
        // Style, shader and alpha are reset first because the paint is shared and an earlier chalk
        // request may have left a shader, FILL style or lowered alpha.
        var width = 1f
        paint.style = Paint.Style.STROKE
        paint.shader = null
        paint.alpha = 255
        var colorInt = 0
        // brushColor.color is a hex string without the leading #; Color.parseColor throws
        // IllegalArgumentException if the result is not a valid color.
        when (brushColor) {
            SCBrushColor.SCBrushColorClear -> colorInt = 0
            else -> colorInt = Color.parseColor("#" + brushColor.color)
        }
        // Setting the color also sets alpha from it, so the 255 above is replaced by the color's
        // own alpha, opaque for six hex digits; chalk alpha therefore has to be set after this
        // line.
        paint.color = colorInt
        when (brushMode) {
            SCBrushMode.CHALK_OUTER -> {
                paint.shader = getBitmapShadeForChalkOuter(brushColor.color)
                paint.style = Paint.Style.FILL
                // 76 of 255 is about 30 percent opacity; the inner chalk layer below uses 102,
                // about 40 percent.
                paint.alpha = 76
            }
            SCBrushMode.CHALK_INNER -> {
                paint.shader = getBitmapShadeForChalkInner(brushColor.color)
                paint.style = Paint.Style.FILL
                paint.alpha = 102
            }
            SCBrushMode.PEN, SCBrushMode.WRITING_BRUSH, SCBrushMode.GOOSE_FEATHER -> {
                // FILL paints the interior of the path, where the stroke width is not used.
                paint.strokeWidth = 0.2f
                paint.style = Paint.Style.FILL
            }
            SCBrushMode.LINE -> {
                // Widths are fractions of SCDrawingDefines.visibleDrawingWidth whose divisors
                // repeat the enum's numbers as literals, so a larger number gives a thinner line.
                // For a visible width of 1230, HIGHLIGHT gives 30 and VERY_SMALL gives 10. GRID is
                // fixed at 1; NORMAL, DASH and UNKNOWN fall to the 1.5 dp default.
                when (brushWidth) {
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> width =
                        SCDrawingDefines.visibleDrawingWidth / 20f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> width =
                        SCDrawingDefines.visibleDrawingWidth / 27f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> width =
                        SCDrawingDefines.visibleDrawingWidth / 41f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> width =
                        SCDrawingDefines.visibleDrawingWidth / 82f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL -> width =
                        SCDrawingDefines.visibleDrawingWidth / 123f
                    SCBrushWidthType.BRUSH_WIDTH_GRID -> width = 1f
                    else -> width = mLinePathStrokeWidth.toFloat()
                }
                paint.strokeWidth = width
                // Replaces any dash effect left on the shared paint by an earlier DASH or
                // MORE_DASH request.
                paint.pathEffect = mLinePathEffect
            }
            SCBrushMode.HIGHLIGHTER -> {
                // Same width table as LINE, including the GRID width of 1 and the 1.5 dp default.
                when (brushWidth) {
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> width =
                        SCDrawingDefines.visibleDrawingWidth / 20f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> width =
                        SCDrawingDefines.visibleDrawingWidth / 27f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> width =
                        SCDrawingDefines.visibleDrawingWidth / 41f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> width =
                        SCDrawingDefines.visibleDrawingWidth / 82f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL -> width =
                        SCDrawingDefines.visibleDrawingWidth / 123f
                    SCBrushWidthType.BRUSH_WIDTH_GRID -> width = 1f
                    else -> width = mLinePathStrokeWidth.toFloat()
                }
                paint.strokeWidth = width
                paint.pathEffect = mLinePathEffect
            }
            SCBrushMode.DASH -> {
                // Same fractions as LINE, but every other width type, including GRID and NORMAL,
                // becomes 2.
                when (brushWidth) {
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG -> width =
                        SCDrawingDefines.visibleDrawingWidth / 20f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG -> width =
                        SCDrawingDefines.visibleDrawingWidth / 27f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT -> width =
                        SCDrawingDefines.visibleDrawingWidth / 41f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL -> width =
                        SCDrawingDefines.visibleDrawingWidth / 82f
                    SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL -> width =
                        SCDrawingDefines.visibleDrawingWidth / 123f
                    else -> width = 2f
                }
                paint.strokeWidth = width
                paint.pathEffect = mDashPathEffect
            }
            SCBrushMode.MORE_DASH -> {
                // The width type is ignored; every MORE_DASH stroke is 2 wide with the 5 on, 10
                // off pattern.
                width = 2f
                paint.strokeWidth = width
                paint.pathEffect = mMoreDashPathEffect
            }
            // Only the style changes; stroke width and path effect stay as the previous request
            // left them.
            SCBrushMode.FILL -> paint.style = Paint.Style.FILL
            else -> {
            }
        }
        return paint
    }

}
