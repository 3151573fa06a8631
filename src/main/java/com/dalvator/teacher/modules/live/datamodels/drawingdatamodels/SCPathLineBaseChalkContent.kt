/*
 * Chalk-style calligraphy stroke. Its widths are a fixed fraction of the drawing width. Its start,
 * middle and end hooks turn point triples into side points for the inherited outline builder. The
 * start and end caps come from one offset point, fed through triples that repeat it.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.PointF

/**
 * linebase with chalk shadow
 */
open class SCPathLineBaseChalkContent(override val opt: SCBrushOpt, override val pathId: Long) : SCPathCalligraphy(opt, pathId, 0, 0, 0, -1, 0, 0) {

    /**
     * If visibleDrawingWidth were 820 this would be 20: wide pens then range from 20 down to about
     * 6.7, and other pens from about 13.3 down to 5.
     */
    val mChalkWidth = SCDrawingDefines.visibleDrawingWidth / 41f

    override fun penWidthWithType(opt: SCBrushOpt): Float
            = if (opt.penWidth == SCPenWidthType.PEN_WIDTH_WIDE) mChalkWidth else mChalkWidth / 1.5f

    override fun minWidthWithPenType(opt: SCBrushOpt): Float
            = if (opt.penWidth == SCPenWidthType.PEN_WIDTH_WIDE) mChalkWidth / 3f else mChalkWidth / 4f

    /**
     * Needs at least two points. The offset point from SCPointWF.pointLength at half width is
     * registered first. The triples (right, right, p0) and (right, p0, p1) then lead the outline
     * from it into the stroke.
     */
    override fun addStartPoints(pointList: ArrayList<SCPointWF>) {
        val halfWidth = halfWidthForPoints(pointList[0])
        val startPoint = PointF(pointList[0].x, pointList[0].y)
        val nextPoint = PointF(pointList[1].x, pointList[1].y)

        val right: PointF = SCPointWF.pointLength(startPoint, nextPoint, halfWidth, true)
        addTwoSidePoint(right)

        val firstPoints = arrayListOf(SCPointWF(right.x, right.y, force = pointList[0].force), SCPointWF(right.x, right.y, force = pointList[0].force), pointList[0])
        addSidePointsWithPoints(firstPoints)

        val secondPoints = arrayListOf(SCPointWF(right.x, right.y, force = pointList[0].force), pointList[0], pointList[1])
        addSidePointsWithPoints(secondPoints)

    }

    /**
     * Angles under 90 degrees use special-join points, with the middle entry recentred between the
     * outer two. Up to 18 degrees both sides are added; wider acute angles with short segments get
     * one side, chosen by winding.
     */
    override fun addMiddlePoints(pointsModel: ArrayList<SCPointWF>) {
        val c = SCPointWF.angleWithPoints(pointsModel)
        if (c < Math.PI / 2.0) {
            var miniPoints = specialJoinPointsWithPoints(pointsModel)
            if (miniPoints.size > 1) {
                miniPoints[1] = SCPathCalligraphy.midPoint(miniPoints.first(), miniPoints.last()) //make middle point equal to two side point's middle point
            }
            if (c <= Math.PI / 10.0) {
                addSidePoints(miniPoints, false)
                addSidePoints(miniPoints, true)
            } else {
                val p1 = PointF(pointsModel[0].x, pointsModel[0].y)
                val p2 = PointF(pointsModel[1].x, pointsModel[1].y)
                val p3 = PointF(pointsModel[2].x, pointsModel[2].y)
                if (SCDrawingDefines.distanceBetweenPointF(p1, p2) < mMaxWidth && SCDrawingDefines.distanceBetweenPointF(p2, p3) < mMaxWidth) { // both segments shorter than max width: one side only
                    if (SCPointWF.isClockWise(pointsModel)) {
                        addSidePoints(miniPoints, true)
                    } else {
                        addSidePoints(miniPoints, false)
                    }
                } else {
                    addSidePointsWithPoints(pointsModel)
                }
            }
        } else {
            addSidePointsWithPoints(pointsModel)
        }
    }

    /**
     * Mirrors addStartPoints in reverse: the offset point comes from the second and last entries,
     * its half width comes from mLastDrawnPointModel, and addTwoSidePoint runs after the triples.
     */
    override fun addEndPoints(pointModels: ArrayList<SCPointWF>) {
        val lastPoint = pointModels.last()
        val nextLastPoint = pointModels[1]
        val halfWidth = this.halfWidthForPoints(mLastDrawnPointModel)
        val startPoint = PointF(nextLastPoint.x, nextLastPoint.y)
        val endPoint = PointF(lastPoint.x, lastPoint.y)

        val left = SCPointWF.pointLength(startPoint, endPoint, halfWidth, false)
        val firstPoints = arrayListOf(nextLastPoint, lastPoint, SCPointWF(left.x, left.y, force = lastPoint.force))
        addSidePointsWithPoints(firstPoints)
        val secondPoints = arrayListOf(lastPoint, SCPointWF(left.x, left.y, force = lastPoint.force), SCPointWF(left.x, left.y, force = lastPoint.force))
        addSidePointsWithPoints(secondPoints)
        addTwoSidePoint(left)
    }

    override fun speedScale(): Float = 0f
}
