package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.PointF
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A drawing point in float coordinates of the visible drawing (visibleWidth x visibleHeight);
 * the float twin of SCPointW, whose cid/force/createTime/speed/mode it carries (mode is the
 * touch phase: 0 down, 1 move, 2 up).
 */
data class SCPointWF(
    var x: Float,
    var y: Float,
    var cid: Int = 0,
    var force: Float = 0f,
    var createTime: Long = 0,
    var speed: Float = 0f,
    var mode: Int = -1,
    var visibleWidth: Int = SCDrawingDefines.visibleDrawingWidth,
    var visibleHeight: Int = SCDrawingDefines.visibleDrawingHeight
) {

    /** A point at whole-pixel coordinates, as the shapes place their first vertices. */
    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())

    /**
     * The point moved by (deltaX, deltaY) and then scaled by zoomScale; the other fields are
     * copied. Below 0.01, including zero or negative zoom, the same instance is returned, as
     * SCPointW.newPointOffsetBy does.
     */
    fun newPointOffsetBy(deltaX: Float, deltaY: Float, zoomScale: Float): SCPointWF {
        if (zoomScale < 0.01) return this
        return copy(x = (x + deltaX) * zoomScale, y = (y + deltaY) * zoomScale)
    }

    fun newPointOffsetBy(deltaX: Int, deltaY: Float, zoomScale: Float): SCPointWF =
        newPointOffsetBy(deltaX.toFloat(), deltaY, zoomScale)

    companion object {

        /**
         * Speed of each point after the first, in drawing pixels a second, from its distance to
         * the previous point and the time between them (at least 1 ms).
         */
        fun updateSpeedWithPoints(points: ArrayList<SCPointWF>) {
            for (i in 1 until points.size) {
                val previous = points[i - 1]
                val current = points[i]
                val elapsed = (current.createTime - previous.createTime).coerceAtLeast(1)
                current.speed = SCDrawingDefines.distanceBetween(previous, current) * 1000f / elapsed
            }
        }

        fun pointsArrayFromModels(models: ArrayList<SCPointWF>): ArrayList<PointF> {
            val points = ArrayList<PointF>()
            models.forEach { points.add(PointF(it.x, it.y)) }
            return points
        }

        /**
         * The point at distance length from start on the line through start and end: towards end,
         * or with isFrontDirection on the far side of start, away from end. Equal points give start.
         */
        fun pointLength(start: PointF, end: PointF, length: Float, isFrontDirection: Boolean): PointF {
            val dx = end.x - start.x
            val dy = end.y - start.y
            val distance = sqrt(dx * dx + dy * dy)
            if (distance == 0f) return PointF(start.x, start.y)
            val sign = if (isFrontDirection) -1f else 1f
            return PointF(start.x + sign * dx / distance * length, start.y + sign * dy / distance * length)
        }

        /** Direction of the line from start to end, in radians. */
        fun slopePoint(start: PointF, end: PointF): Float {
            return atan2((end.y - start.y).toDouble(), (end.x - start.x).toDouble()).toFloat()
        }

        /**
         * The point width away from point, square to the direction angle: on its right side
         * (screen coordinates, y down) or its left.
         */
        fun sidePointWithPoint(point: PointF, width: Float, angle: Float, isRight: Boolean): PointF {
            val side = if (isRight) angle + Math.PI / 2 else angle - Math.PI / 2
            return PointF((point.x + width * cos(side)).toFloat(), (point.y + width * sin(side)).toFloat())
        }

        /**
         * The angle at the middle of three points, from 0 (turning back) to π (straight on).
         * Coinciding points count as straight.
         */
        fun angleWithPoints(models: ArrayList<SCPointWF>): Double {
            val ax = models[0].x - models[1].x
            val ay = models[0].y - models[1].y
            val bx = models[2].x - models[1].x
            val by = models[2].y - models[1].y
            val lengths = sqrt(ax * ax + ay * ay) * sqrt(bx * bx + by * by)
            if (lengths == 0f) return Math.PI
            return acos(((ax * bx + ay * by) / lengths).toDouble().coerceIn(-1.0, 1.0))
        }

        /** True when the three points turn clockwise on the screen (y down). */
        fun isClockWise(models: ArrayList<SCPointWF>): Boolean {
            val cross = (models[1].x - models[0].x) * (models[2].y - models[1].y) -
                    (models[1].y - models[0].y) * (models[2].x - models[1].x)
            return cross > 0
        }

        /** Record of an outline point on the drawing (left) side. */
        fun buildDrawPoinntModel(point: PointF): SCPointWF {
            return SCPointWF(point.x, point.y, cid = 0)
        }

        /** Record of an outline point on the right side. */
        fun sidePointModel(point: PointF): SCPointWF {
            return SCPointWF(point.x, point.y, cid = 1)
        }
    }
}
