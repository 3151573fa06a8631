/*
 * Draws a square pyramid from four vertices: the apex, two front base corners and one back base
 * corner, with the fourth base corner derived so that the base is a parallelogram.
 * calculateTopLeftAndRight turns the vertices into named points, undoing the shape's rotation
 * about the apex to build the derived corner. drawGraph then queues the edges as polylines through
 * the draw manager, choosing dashed or solid brush mode per edge from triangle and same-side
 * tests. getOtherPoint moves around the base by index into squarePoints, so drawGraph refreshes
 * that list before any helper test runs.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

/**
 * 四棱锥图形
 */
class SCShapeSquareParamid : SCShapeGeneric() {
    var pointTop = SCPointWF(0f,0f)
    var pointLeft = SCPointWF(0f,0f)
    var pointRight = SCPointWF(0f,0f)
    /**
     * Vertex 3, the back corner that getOtherPoint pairs with pointLeft along a side edge.
     */
    var pointX = SCPointWF(0f,0f)
    /**
     * Not a vertex: it is pointX plus (pointRight − pointLeft), rebuilt on every
     * calculateTopLeftAndRight call.
     */
    var pointY = SCPointWF(0f,0f)
    /**
     * Order Left, Right, Y, X (indexes 0 to 3) is what getOtherPoint's arithmetic relies on; the
     * list is empty until the first drawGraph, so getOtherPoint cannot be used before then.
     */
    var squarePoints = ArrayList<SCPointWF>()

    /**
     * Points are recomputed first so that the box reflects the current vertices and includes the
     * derived pointY.
     */
    override fun calculateBoundingBox() {
        calculateTopLeftAndRight()
        mBoundingBox = boundingRecForPoints(arrayListOf(pointTop,pointLeft, pointRight,pointX, pointY))
    }

    /**
     * The apex is the pivot about which calculateTopLeftAndRight undoes and reapplies
     * mRotationAngle.
     */
    override fun axisPoint(): SCPointWF {
        return mArrayOfVertices[0].mCurrPoint
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // Around the visible centre (cx, cy) this gives apex (cx, cy−100), front corners (cx−150,
        // cy+100) and (cx+150, cy+100), and back corner (cx−120, cy); vertices are read back by
        // position, so the add order matters.
        val vertex0Pos = SCPointWF(drawManager.mVisibleSize.width / 2, drawManager.mVisibleSize.height / 2 - 100)
        val vertex0 = SCVertex(vertex0Pos)
        mArrayOfVertices.add(vertex0)

        val vertex1Pos = SCPointWF(drawManager.mVisibleSize.width / 2-150, drawManager.mVisibleSize.height / 2 + 100)
        val vertex1 = SCVertex(vertex1Pos)
        mArrayOfVertices.add(vertex1)

        val vertex2Pos = SCPointWF(drawManager.mVisibleSize.width / 2+150, drawManager.mVisibleSize.height / 2 + 100)
        val vertex2 = SCVertex(vertex2Pos)
        mArrayOfVertices.add(vertex2)

        val vertex3Pos = SCPointWF(drawManager.mVisibleSize.width / 2-120, drawManager.mVisibleSize.height / 2)
        val vertex3 = SCVertex(vertex3Pos)
        mArrayOfVertices.add(vertex3)
        // All four vertices must exist before drawing, because calculateTopLeftAndRight reads
        // indexes 0 to 3.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)

    }

    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        calculateTopLeftAndRight()
        // Rebuilt on every draw so that getOtherPoint's indexOf finds the point objects just
        // computed.
        squarePoints = arrayListOf(pointLeft,pointRight, pointY, pointX)
        val points = ArrayList<SCPointW>()
        // Each point passes through newPointOffsetBy with mZoomedOffsetX, 0 and 1/mZoomScale, then
        // is converted to SCPointW; repeating Top closes the front triangle, drawn in the current
        // mode.
        points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointTop.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
        points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
        points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
        points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointTop.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
        // Every queueDrawLine call here takes a new entity ID from getNextEntityID, so each
        // polyline is queued separately.
        drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height  * 4,drawManager.mTopOffset * 4,  drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        val points1 = arrayListOf(pointX,pointY)
        var needSetLine = false
        var index = 0
        // X is tried before Y, and the loop breaks on the first hit, so if both corners pass, X is
        // the one drawn as hidden.
        for (i in points1.indices) {
            val point = points1[i]
            var result = checkPointInTriangle(point,true)
            if (!result) {
                result = checkPointInTriangle(point,false)
            }
            if (result) {
                needSetLine = true
                index = i
                break
            }
        }
        if (needSetLine) {
            // Example with X hit: otherPoint Y, nearPoint Left, sameLinePoint Right; the dashed
            // polyline runs Y, X, Top, X, Left, covering all three edges that meet at X.
            val shapePoint = points1[index]
            val otherPoint = points1[(index+1)%2]
            val nearPoint = getOtherPoint(shapePoint,OtherPointType.OtherPointTypeNearPoint)
            val sameLinePoint = getOtherPoint(nearPoint,OtherPointType.OtherPointTypeSameLine)
            points.clear()
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(otherPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(shapePoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointTop.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(shapePoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(nearPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            // The brush mode is saved and restored around the dashed stroke so that the solid
            // stroke that follows uses the shape's own mode.
            val mode = mShapeOption.mode
            mShapeOption.mode = SCBrushMode.MORE_DASH
            drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height  * 4,drawManager.mTopOffset * 4,  drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
            mShapeOption.mode = mode
            points.clear()
            // A solid polyline that doubles back through otherPoint draws two edges in one call;
            // for X hit this is Y, Top, Y, Right.
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(otherPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointTop.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(otherPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            points.add((SCDrawingDefines.copySCPointWFToSCPointW(sameLinePoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
            drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height  * 4,drawManager.mTopOffset * 4,  drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        } else {
            // Neither back corner lies in those triangles, so each corner's edge to Top and its
            // base edge to the near front corner get a mode from same-side tests, and the back
            // edge X–Y is drawn once, on the Y pass.
            for (j in points1.indices) {
                val shapePoint = points1[j]
                val nearPoint = getOtherPoint(shapePoint,OtherPointType.OtherPointTypeNearPoint)
                val backPoint = getOtherPoint(shapePoint,OtherPointType.OtherPointTypeCounterPoint)
                val sameLinePoint = getOtherPoint(shapePoint,OtherPointType.OtherPointTypeSameLine)
                // For X these are: check1, X against Right about line Top–Left; check2, X against
                // Y about Top–Right; check3, X against Top about Left–Right.
                val check1 = checkInSameSideBackPoint(shapePoint, backPoint, SameSideCheckType.SameSideCheckTypeTopNearFont)
                val check2 = checkInSameSideBackPoint(shapePoint, sameLinePoint, SameSideCheckType.SameSideCheckTypeTopCounterFont)
                val check3 = checkInSameSideBackPoint(shapePoint, pointTop, SameSideCheckType.SameSideCheckTypeNearCounterFont)
                // Edge to Top is dashed when the corner is not on Top's side of the front edge but
                // check1 holds; the base edge is dashed only when all three checks hold.
                val shouldShowDash1 = !check3 && check1
                val shouldShowDash2 = check3 && check2 && check1
                points.clear()
                points.add((SCDrawingDefines.copySCPointWFToSCPointW(points1[j].newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
                points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointTop.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
                val mode = mShapeOption.mode
                if (shouldShowDash1) {
                    mShapeOption.mode = SCBrushMode.MORE_DASH
                }
                drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height  * 4,drawManager.mTopOffset * 4,  drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
                // Mode is restored after each stroke so a dash choice never carries into the next
                // edge.
                mShapeOption.mode = mode
                points.clear()
                points.add((SCDrawingDefines.copySCPointWFToSCPointW(points1[j].newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
                points.add((SCDrawingDefines.copySCPointWFToSCPointW(nearPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
                if (shouldShowDash2) {
                    mShapeOption.mode = SCBrushMode.MORE_DASH
                }
                drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height  * 4,drawManager.mTopOffset * 4,  drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
                mShapeOption.mode = mode
                if (j == 1) {
                    // On the Y pass, check3 compares Y with Top about Left–Right and check2
                    // compares Y with X about Top–Left; the back edge is dashed when check3 holds
                    // and check2 does not.
                    var shouldShowDash = check3 && !check2
                    // Triangles Left-Right-X and Y-Right-X split the base along the Right–X
                    // diagonal, so together they cover the whole parallelogram.
                    if (shouldShowDash) {
                        //如果顶点落在底面内则不显示虚线
                        if (determinePoint(pointTop,pointLeft,pointRight,pointX) || determinePoint(pointTop,pointY,pointRight,pointX)) {
                            shouldShowDash = false
                        }
                    }
                    points.clear()
                    points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointX.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
                    points.add((SCDrawingDefines.copySCPointWFToSCPointW(pointY.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1.0f/drawManager.mZoomScale))))
                    if (shouldShowDash) {
                        mShapeOption.mode = SCBrushMode.MORE_DASH
                    }
                    drawManager.queueDrawLine(points,drawManager.mVisibleSize.width * 4,drawManager.mVisibleSize.height  * 4,drawManager.mTopOffset * 4,  drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
                    mShapeOption.mode = mode
                }
            }
        }

    }

    /**
     * The first parameter is the corner under test, which is shapePoint in drawGraph; the dividing
     * line is Top to its near corner, Top to its diagonal corner, or Left–Right, and the result is
     * checkPointInSameSide of both points against that line.
     */
    private fun checkInSameSideBackPoint(backPoint: SCPointWF,
                                 otherPoint: SCPointWF,
                                 type:SameSideCheckType):Boolean {
        var line0: SCPointWF
        var line1: SCPointWF
        if (type == SameSideCheckType.SameSideCheckTypeTopNearFont) {
            line0 = pointTop
            line1 = getOtherPoint(backPoint,OtherPointType.OtherPointTypeNearPoint)
        } else if (type == SameSideCheckType.SameSideCheckTypeTopCounterFont) {
            line0 = pointTop
            line1 = getOtherPoint(backPoint,OtherPointType.OtherPointTypeCounterPoint)
        } else {
            line0 = pointLeft
            line1 = pointRight
        }
        return checkPointInSameSide(backPoint,otherPoint,line0, line1)
    }

    /**
     * With isFontTriangle false, the triangle is Top plus the point's same-line and diagonal
     * corners; for X that is Top, Y, Right, and for Y it is Top, X, Left.
     */
    private fun checkPointInTriangle(point: SCPointWF,
                             isFontTriangle:Boolean):Boolean {
        var result: Boolean
        if (isFontTriangle) {
            result = determinePoint(point,pointTop,pointLeft, pointRight)
        } else {
            val point1 = getOtherPoint(point,OtherPointType.OtherPointTypeSameLine)
            val point2 = getOtherPoint(point,OtherPointType.OtherPointTypeCounterPoint)
            result = determinePoint(point,pointTop,point1, point2)
        }
        return result
    }

    /**
     * With Left 0, Right 1, Y 2, X 3: SameLine swaps within each pair (Left↔Right, Y↔X), NearPoint
     * steps forward from odd and backward from even indexes (Left↔X, Right↔Y), and CounterPoint
     * adds 2 (Left↔Y, Right↔X); the point must be one of squarePoints.
     */
    private fun getOtherPoint(point: SCPointWF,
                      type:OtherPointType):SCPointWF {
        val currentPointIndex = squarePoints.indexOf(point)
        var index = currentPointIndex
        if (type == OtherPointType.OtherPointTypeSameLine) {
            val xStart = if (currentPointIndex > 1) 2 else 0
            index = xStart + (currentPointIndex + 1)%2
        } else if (type == OtherPointType.OtherPointTypeNearPoint) {
            index = if (currentPointIndex % 2 == 1) {
                (currentPointIndex + 1)%4
            } else (currentPointIndex + 3)%4
        } else if (type == OtherPointType.OtherPointTypeCounterPoint) {
            index = (currentPointIndex + 2)%4
        }
        return squarePoints[index]
    }

    /**
     * Left and right are picked by current x, but the swap makes point2 the unrotated right corner
     * and point4 the unrotated left one in both branches; with equal x, vertex 1 becomes the right
     * corner.
     */
    private fun calculateTopLeftAndRight() {
        pointTop = mArrayOfVertices[0].mCurrPoint
        val point1 = mArrayOfVertices[1].mCurrPoint
        // The offset is computed in the unrotated frame about the apex, then the result is rotated
        // back by mRotationAngle.
        var point2 = newPointAfterRotation(point1, axisPoint(), -mRotationAngle)
        val point3 = mArrayOfVertices[2].mCurrPoint
        var point4 = newPointAfterRotation(point3, axisPoint(), -mRotationAngle)
        if (point1.x < point3.x) {
            pointLeft = point1
            pointRight = point3
            val tmpPoint = point2
            point2 = point4
            point4 = tmpPoint
        } else {
            pointRight = point1
            pointLeft = point3
        }
        pointX = mArrayOfVertices[3].mCurrPoint
        val pointX1 = newPointAfterRotation(pointX, axisPoint(), -mRotationAngle)
        var point6 = pointX1.x
        // Example at zero rotation with the default layout: X (cx−120, cy) plus (300, 0) gives
        // pointY (cx+180, cy).
        point6 += (point2.x - point4.x)
        var point7 = pointX1.y
        point7 += (point2.y - point4.y)
        var point5 = SCPointWF(point6, point7)
        pointY = newPointAfterRotation(point5, axisPoint(), mRotationAngle)
    }

    /**
     * Fixed value for the base class to read; nothing in this class calls it.
     */
    override fun dataSendingInterval(): Int {
        return 500
    }

}
