/*
 * Builds a wide brush stroke as a calligraphy path with a fixed base width, and makes transformed
 * copies of it. Each copy method reads the stored original points and builds new points from them.
 * It then passes them to initPath on a fresh instance with the same opt and pathId, so the source
 * stroke keeps its own points.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.util.Size

class SCPathLineBrushContent(override val opt: SCBrushOpt, override val pathId: Long) : SCPathCalligraphy(opt, pathId) {

    /**
     * Base width for both width hooks: 35 gives 17.5 for the normal pen width, 35 for any other
     * width type, and 3.5 as the minimum whatever the type.
     */
    val mBrushWidth = 35f

    override fun penWidthWithType(opt: SCBrushOpt): Float {
        if (opt.penWidth == SCPenWidthType.PEN_WIDTH_NORMAL) return mBrushWidth / 2f
        return mBrushWidth
    }

    override fun minWidthWithPenType(opt: SCBrushOpt): Float {
        return mBrushWidth / 10f
    }

    /**
     * Shifts by the offset and then zooms. Speed is divided by the zoom squared, while force and
     * the createTime remainder mod 10000 are multiplied by it: zoom 2 turns speed 8 into 2 and
     * createTime 12345 into 2345 * 4 = 9380. The visible size is kept.
     */
    override fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float): SCPathLineBrushContent {
        val newContent = SCPathLineBrushContent(opt, pathId)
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
     * One scale serves every point: needSize width over the first point's visibleWidth, so 1920
     * over 960 gives 2 and (100, 50) becomes (200, 100). Y uses the same factor; speed, force and
     * time are copied unchanged.
     */
    override fun newPathWithNeedSize(needSize: Size): SCPathLineBrushContent {
        val newContent = SCPathLineBrushContent(opt, pathId)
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
     * Applies offset and zoom as newPathOffsetBy does, then multiplies by the needSize scale, and
     * gives each point needSize as its visible size.
     */
    override fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float, needSize: Size): SCPathLineBrushContent {
        val newContent = SCPathLineBrushContent(opt, pathId)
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
