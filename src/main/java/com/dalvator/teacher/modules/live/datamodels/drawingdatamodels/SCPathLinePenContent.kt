/*
 * Builds a pen stroke as a calligraphy path whose widths depend only on the brush mode, and makes
 * transformed copies of it. Every copy method reads the stored original points and builds new ones
 * from them. It hands these to initPath on a new instance with the same opt and pathId.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.util.Size

class SCPathLinePenContent(override val opt: SCBrushOpt, override val pathId: Long) : SCPathCalligraphy(opt, pathId) {

    /**
     * PEN mode gives width 8 and minimum 1; every other mode gives 13 and 2. The penWidth type is
     * not consulted.
     */
    override fun penWidthWithType(opt: SCBrushOpt): Float {
        if (opt.mode == SCBrushMode.PEN) return 8f
        return 13f
    }

    override fun minWidthWithPenType(opt: SCBrushOpt): Float {
        if (opt.mode == SCBrushMode.PEN) return 1f
        return 2f
    }

    /**
     * Offset then zoom: with offset 10 and zoom 2, x = 100 becomes 220. Speed 8 becomes 2 and
     * force 0.5 becomes 2; the visible size is kept.
     */
    override fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float): SCPathLinePenContent {
        val newContent = SCPathLinePenContent(opt, pathId)
        val newPath = arrayListOf<SCPointWF>()
        mOriginSCPointWFPath.forEach {
            val newPoint = SCPointWF((it.x + xOffset) * zoomScale, (it.y + yOffset) * zoomScale)
            newPoint.speed = it.speed / zoomScale / zoomScale
            newPoint.mode = it.mode
            newPoint.createTime = ((it.createTime % 10000) * zoomScale * zoomScale).toLong()
            newPoint.force = it.force * zoomScale * zoomScale
            newPoint.visibleWidth = it.visibleWidth
            newPoint.visibleHeight = it.visibleHeight
            newPath.add(newPoint)
        }
        newContent.initPath(newPath)
        return newContent
    }

    /**
     * A single scale, taken from the first point's visibleWidth against needSize width, is applied
     * to x and y alike. The other fields are copied as they are.
     */
    override fun newPathWithNeedSize(needSize: Size): SCPathLinePenContent {
        val newContent = SCPathLinePenContent(opt, pathId)
        val newPath = arrayListOf<SCPointWF>()
        var scale = 0f
        mOriginSCPointWFPath.forEach {
            if (scale == 0f) {
                val xScale = needSize.width.toFloat() / it.visibleWidth.toFloat()
                scale = xScale
            }
            newPath.add(SCPointWF(it.x * scale, it.y * scale, visibleWidth = needSize.width, visibleHeight = needSize.height,
                    speed = it.speed, force = it.force, mode = it.mode, createTime = it.createTime))
        }
        newContent.initPath(newPath)
        return newContent

    }

    /**
     * Combines offset, zoom and the needSize scale in that order, and sets needSize as each
     * point's visible size.
     */
    override fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float, needSize: Size): SCPathLinePenContent {
        val newContent = SCPathLinePenContent(opt, pathId)
        val newPath = arrayListOf<SCPointWF>()
        var scale = 0f
        mOriginSCPointWFPath.forEach {
            if (scale == 0f) {
                val xScale = needSize.width.toFloat() / it.visibleWidth.toFloat()
                scale = xScale
            }
            newPath.add(SCPointWF(
                    ((it.x + xOffset) * zoomScale) * scale, ((it.y + yOffset) * zoomScale) * scale,
                    speed = it.speed / zoomScale / zoomScale,
                    createTime = (((it.createTime % 10000) * zoomScale * zoomScale)).toLong(), force = (it.force * zoomScale * zoomScale),
                    mode = it.mode, visibleWidth = needSize.width, visibleHeight = needSize.height))
        }
        newContent.initPath(newPath)
        return newContent
    }

}
