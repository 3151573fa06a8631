/*
 * Replaces a text run with a tag: measured and drawn with a shrunk copy of the line's paint, white
 * on a rounded bgColor rectangle centred on the glyphs; getSize and draw must measure alike.
 */
package com.dalvator.common.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import com.dalvator.common.R

/**
 * Draws its text as a tag: white, a little smaller, on a rounded background of bgColor (an ARGB
 * value; by default the colour of the resource bgColorRes).
 */
class MyFontBackGroundSpan(
    context: Context,
    bgColorRes: Int = R.color.common_option_selected_background,
    private val bgColor: Int = ContextCompat.getColor(context, bgColorRes)
) : ReplacementSpan() {

    private val density = context.resources.displayMetrics.density
    private val padding = 4 * density
    private val radius = 3 * density

    /**
     * A copy, so the 80% size and the white set in draw don't change the layout's paint.
     */
    private fun tagPaint(paint: Paint) = Paint(paint).apply { textSize = paint.textSize * 0.8f }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val width = tagPaint(paint).measureText(text ?: "", start, end)
        // One padding wider than draw fills: at density 2, 40 px of text takes 64 px and the
        // background 56, leaving an 8 px gap.
        return (width + padding * 2 + padding).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val textPaint = tagPaint(paint)
        val width = textPaint.measureText(text ?: "", start, end)
        val metrics = textPaint.fontMetrics
        // Ascent is negative: ascent -30 and descent 8 put the glyph middle at y - 11, with a half
        // height of 19 plus half a padding.
        val textCenter = y + (metrics.ascent + metrics.descent) / 2
        val halfHeight = (metrics.descent - metrics.ascent) / 2 + padding / 2
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
        canvas.drawRoundRect(RectF(x, textCenter - halfHeight, x + width + padding * 2, textCenter + halfHeight), radius, radius, background)
        textPaint.color = Color.WHITE
        canvas.drawText(text ?: "", start, end, x + padding, y.toFloat(), textPaint)
    }
}
