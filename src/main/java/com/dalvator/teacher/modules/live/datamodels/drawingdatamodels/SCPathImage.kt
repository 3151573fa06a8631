package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.RectF
import android.util.Size

/**
 * An image placed on the board: the rect it fills (in the coordinates of curVisibleSize), its
 * rotation in radians about the rect's centre, and where it comes from: imageCode 0 is a
 * downloaded file found from imageUrl, any other code an asset named by imageUrl.
 */
class SCPathImage(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    @JvmField val rectF: RectF,
    val imageCode: Int,
    radian: Float,
    val imageUrl: String
) : SCPath(opt, pathId) {

    @JvmField
    val rotationRadian: Float = radian

    /** The board size rectF was given in; scaling to another size goes from this one. */
    var curVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    init {
        minY = rectF.top.toInt() - 1
        maxY = rectF.bottom.toInt() + 1
    }

    fun getRectF(): RectF = rectF

    fun getRotationRadian(): Float = rotationRadian

    private fun copyWith(rect: RectF, size: Size): SCPathImage {
        val image = SCPathImage(opt, pathId, rect, imageCode, rotationRadian, imageUrl)
        image.curVisibleSize = size
        return image
    }

    /** Scaled to needSize and zoomed, then moved as SCPathLine.newPath moves its points. */
    fun newImage(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPathImage {
        val k = needSize.width.toFloat() / curVisibleSize.width
        return copyWith(RectF(
            rectF.left * zoomScale * k + xOffset, (rectF.top + yOffset) * zoomScale * k,
            rectF.right * zoomScale * k + xOffset, (rectF.bottom + yOffset) * zoomScale * k
        ), needSize)
    }

    fun newImageOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathImage =
        copyWith(RectF(
            (rectF.left + xOffset) * zoomScale, (rectF.top + yOffset) * zoomScale,
            (rectF.right + xOffset) * zoomScale, (rectF.bottom + yOffset) * zoomScale
        ), curVisibleSize)

    fun newImageWithNeedSize(needSize: Size): SCPath {
        val k = needSize.width.toFloat() / curVisibleSize.width
        return copyWith(RectF(rectF.left * k, rectF.top * k, rectF.right * k, rectF.bottom * k), needSize)
    }
}
