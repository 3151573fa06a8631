/*
 * Builds transformed copies of a chalk path and draws its stroke slightly thinner than the base
 * class does. Each copy method creates a new instance with the same brush options and path id and
 * maps every point of mOriginSCPointWFPath to a fresh SCPointWF. It then passes the list to
 * initPath, so the source object stays untouched. Offset-and-zoom copies rescale speed, force and
 * createTime by the zoom. Resize copies scale coordinates by the target width divided by the first
 * point's visible width and stamp the target size on each point.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.util.Size

class SCInnerChalkContent(override val opt: SCBrushOpt, override val pathId: Long):

        SCPathLineBaseChalkContent(opt, pathId) {

    /**
     * Shifts, then zooms: x 10 with offset 5 and zoom 2 becomes 30. Speed is divided by zoom
     * squared, while force and createTime (first reduced modulo 10000) are multiplied by it.
     * Visible size carries over unchanged.
     */
    override fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float): SCInnerChalkContent {
        val cloneObject = SCInnerChalkContent(opt, pathId)

        val newPoints:ArrayList<SCPointWF> = ArrayList()
        val points = mOriginSCPointWFPath
        for (point in points) {
            val newPointWF = SCPointWF((point.x + xOffset) * zoomScale, (point.y + yOffset) * zoomScale)
            newPointWF.speed = point.speed / zoomScale / zoomScale
            newPointWF.mode = point.mode
            newPointWF.createTime = ((point.createTime % 10000) * zoomScale * zoomScale).toLong()
            newPointWF.force = point.force * zoomScale * zoomScale
            newPointWF.visibleWidth = point.visibleWidth
            newPointWF.visibleHeight = point.visibleHeight
            newPoints.add(newPointWF)
        }

        cloneObject.initPath(newPoints)
        return cloneObject
    }

    override fun newPathWithNeedSize(needSize: Size): SCInnerChalkContent {
        val cloneObject = SCInnerChalkContent(opt, pathId)
        var scale: Float = 0f
        val newPoints:ArrayList<SCPointWF> = ArrayList()
        val points = mOriginSCPointWFPath
        for (point in points) {
            // The scale comes from the first point only: a target width of 1640 against a
            // visibleWidth of 820 gives 2, applied to every point.
            if (scale == 0f) {
                scale = needSize.width.toFloat() / point.visibleWidth
            }
            val newPointWF = SCPointWF(point.x * scale, point.y * scale)
            newPointWF.force = point.force
            newPointWF.speed = point.speed
            newPointWF.mode = point.mode
            newPointWF.createTime = point.createTime
            // Every new point records the target size, so later resize calls measure their scale
            // against it.
            newPointWF.visibleWidth = needSize.width
            newPointWF.visibleHeight = needSize.height
            newPoints.add(newPointWF)
        }
        cloneObject.initPath(newPoints)
        return cloneObject
    }

    /**
     * Applies offset, zoom and width ratio together: x 10, offset 5, zoom 2 and ratio 1.5 give 45.
     * Speed, force and createTime follow the zoom alone, as in newPathOffsetBy.
     */
    override fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float, needSize: Size): SCInnerChalkContent {
        val cloneObject = SCInnerChalkContent(opt, pathId)
        var elementWidthScale = 0f
        val newPoints:ArrayList<SCPointWF> = ArrayList()
        val points = mOriginSCPointWFPath
        for (point in points) {
            if (elementWidthScale == 0f) {
                elementWidthScale = needSize.width.toFloat() / point.visibleWidth
            }

            val newPointWF = SCPointWF((point.x + xOffset) * zoomScale * elementWidthScale, (point.y + yOffset) * zoomScale * elementWidthScale) // 元素内点对齐
            newPointWF.speed = point.speed / zoomScale / zoomScale
            newPointWF.mode = point.mode
            newPointWF.createTime = ((point.createTime % 10000) * zoomScale * zoomScale).toLong()
            newPointWF.force = point.force * zoomScale * zoomScale
            newPointWF.visibleWidth = needSize.width
            newPointWF.visibleHeight = needSize.height
            newPoints.add(newPointWF)
        }

        cloneObject.initPath(newPoints)
        return cloneObject
    }

    /**
     * Narrows the base half-width by 2 only when it exceeds 2, so 5 becomes 3 and 2.5 becomes 0.5.
     * Values of 2 or less pass through unchanged.
     */
    override fun halfWidthForPoints(point: SCPointWF): Float {
        val defaultHalfWidth = super.halfWidthForPoints(point)
        return if (defaultHalfWidth > 2.0f) { defaultHalfWidth - 2.0f } else defaultHalfWidth
    }
}
