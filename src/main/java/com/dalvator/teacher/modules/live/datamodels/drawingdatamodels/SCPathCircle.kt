package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Size

/**
 * An arc or circle of the board: the oval it lies in (rectF, in the coordinates of
 * curVisibleSize), its start and sweep in degrees, and whether it is filled.
 * With isShowDegree the temporary board writes the sweep in degrees at the centre while drawing.
 */
class SCPathCircle(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    @JvmField val rectF: RectF,
    val startAngle: Float,
    val sweepAngle: Float,
    val isShowDegree: Boolean = false,
    @JvmField val fillOption: Boolean = false
) : SCPath(opt, pathId) {

    /** The board size rectF was given in; scaling to another size goes from this one. */
    var curVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    init {
        minY = rectF.top.toInt() - 1
        maxY = rectF.bottom.toInt() + 1
    }

    fun getRectF(): RectF = rectF

    fun getFillOption(): Boolean = fillOption

    private fun copyWith(rect: RectF, size: Size): SCPathCircle {
        val circle = SCPathCircle(opt, pathId, rect, startAngle, sweepAngle, isShowDegree, fillOption)
        circle.curVisibleSize = size
        return circle
    }

    /** Scaled to needSize and zoomed, then moved as SCPathLine.newPath moves its points. */
    fun newCircle(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPathCircle {
        val k = needSize.width.toFloat() / curVisibleSize.width
        return copyWith(RectF(
            rectF.left * zoomScale * k + xOffset, (rectF.top + yOffset) * zoomScale * k,
            rectF.right * zoomScale * k + xOffset, (rectF.bottom + yOffset) * zoomScale * k
        ), needSize)
    }

    fun newCircleOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathCircle =
        copyWith(RectF(
            (rectF.left + xOffset) * zoomScale, (rectF.top + yOffset) * zoomScale,
            (rectF.right + xOffset) * zoomScale, (rectF.bottom + yOffset) * zoomScale
        ), curVisibleSize)

    fun newCircleNeedSize(needSize: Size): SCPath {
        val k = needSize.width.toFloat() / curVisibleSize.width
        return copyWith(RectF(rectF.left * k, rectF.top * k, rectF.right * k, rectF.bottom * k), needSize)
    }

    fun showDegree(canvas: Canvas, drawFacility: SCDrawFacility) {
        if (!isShowDegree) return
        val paint = Paint(drawFacility.getPaint(opt))
        paint.style = Paint.Style.FILL
        paint.textSize = 28f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("${Math.round(Math.abs(sweepAngle))}°", rectF.centerX(), rectF.centerY(), paint)
    }
}
