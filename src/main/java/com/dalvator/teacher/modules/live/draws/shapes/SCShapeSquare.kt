/*
 * Models a rotatable rectangle from two opposite corners, vertices 0 and 1, with rotation taken
 * about their midpoint. initGraph adds the two vertices and must run before the other methods
 * produce real geometry; until then they return zeros or do nothing. calculateDrawingPoints
 * derives the other two corners and is used by both the bounding box and drawGraph. adjustVertex
 * lets only vertex 1 be dragged, and only along the line from the midpoint, then refreshes the
 * cached positions.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeSquare : SCShapeGeneric(SCShapeAbstract.kShapeSquare) {

    /**
     * The midpoint of the two stored corners is the pivot for every rotation in
     * calculateDrawingPoints. With fewer than two vertices it falls back to (0, 0).
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0F, 0F)
        }

        return SCPointWF(
            x = (mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x) / 2,
            y = (mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y) / 2
        )
    }

    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }
        // Boxing the four computed corners, not just the two stored ones, keeps a rotated
        // rectangle fully inside the box.
        mBoundingBox = boundingRecForPoints(calculateDrawingPoints())
    }


    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 2) {
            return
        }

        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Only vertex 1 can be dragged; a focus on vertex 0 is ignored.
        if (mIndexOfFocusedVertex != 1) {
            return
        }
        val vertex = mArrayOfVertices[1]
        val originPoint = SCPointWF(vertex.mOriginalPoint.x + xOffset, vertex.mOriginalPoint.y + yOffset)
        // Drops any proposed position that jumps further than SHAPE_MAX_ONE_MOVE_DIST from the
        // current point in one step.
        if (SCDrawingDefines.distanceBetween(originPoint, vertex.mCurrPoint) > SHAPE_MAX_ONE_MOVE_DIST) {
            return
        }
        val a = SCDrawingDefines.distanceBetween(axisPoint(), originPoint)
        val b = SCDrawingDefines.distanceBetween(axisPoint(), vertex.mCurrPoint)
        // Both distances must be at least 0.5 so the ratio a / b below never divides by a
        // near-zero length.
        if (a < 0.5 || b < 0.5) {
            return
        }
        // Scales the vertex away from the pivot by a / b, keeping its direction. Example: pivot
        // (0, 0), current (10, 0), dragged point (0, 20) gives a = 20, b = 10, new (20, 0). newY
        // is computed before x is written, so both use the same pivot.
        val newX = axisPoint().x + (vertex.mCurrPoint.x - axisPoint().x) * a / b
        val newY = axisPoint().y + (vertex.mCurrPoint.y - axisPoint().y) * a / b

        vertex.mCurrPoint.x = newX
        vertex.mCurrPoint.y = newY
        recalculatePositionalVariables()
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // The first corner is placed 100 units up and left of the visible centre, and the second
        // 250 units down and right.
        var v = SCVertex(
            SCPointWF(
                x = drawManager.mVisibleSize.width / 2 - 100,
                y = drawManager.mVisibleSize.height / 2 - 100
            ),
            false
        )
        mArrayOfVertices.add(v)
        v = SCVertex(
            SCPointWF(
                x = drawManager.mVisibleSize.width / 2 + 250,
                y = drawManager.mVisibleSize.height / 2 + 250
            ),
            true
        )
        mArrayOfVertices.add(v)

        recalculatePositionalVariables()

        // The new shape is drawn at once with sendData set to true.
        drawGraph(drawManager, true, false)
    }


    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {

        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 2) {
            return
        }

        val points = arrayListOf<SCPointW>()

        // Each corner is shifted by mZoomedOffsetX horizontally, then scaled by the inverse zoom
        // factor before conversion.
        calculateDrawingPoints().forEach {
            points.add(
                SCDrawingDefines.copySCPointWFToSCPointW(
                    it.newPointOffsetBy(
                        drawManager.mZoomedOffsetX,
                        0F,
                        1 / drawManager.mZoomScale
                    )
                )
            )
        }

        drawManager.queueDrawLine(
            arrayOfPoints = points,
            drawWidth = (drawManager.mVisibleSize.width * 4),
            drawHeight = (drawManager.mVisibleSize.height * 4),
            topOffset = (drawManager.mTopOffset * 4),
            totalSum = (drawManager.mTopOffset * 4),
            materialID = drawManager.mMaterialID,
            pageNum = drawManager.mPageNum,
            brushOpt = mShapeOption,
            isStraight = true,
            sendData = sendData,
            pathID = SCDataModelBean.getNextEntityID(true),
            userID = LoginManager.userId.toLong(),
            toFill = mIsFill.toInt()
        )
    }

    private fun calculateDrawingPoints(): ArrayList<SCPointWF> {

        // Both stored corners are rotated back by the shape's angle, so the other corners can be
        // built as if the rectangle were axis-aligned.
        val p1 = newPointAfterRotation(
            center = axisPoint(),
            oldPoint = mArrayOfVertices[0].mCurrPoint,
            angle = mRotationAngle * -1
        )
        val p2 = newPointAfterRotation(
            center = axisPoint(),
            oldPoint = mArrayOfVertices[1].mCurrPoint,
            angle = mRotationAngle * -1
        )

        // The mixed-coordinate corners are rotated forward by the same angle into place.
        val p3 = newPointAfterRotation(
            center = axisPoint(),
            oldPoint = SCPointWF(p1.x, p2.y),
            angle = mRotationAngle
        )
        val p4 = newPointAfterRotation(
            center = axisPoint(),
            oldPoint = SCPointWF(p2.x, p1.y),
            angle = mRotationAngle
        )

        val points = arrayListOf<SCPointWF>()
        points.add(mArrayOfVertices[0].mCurrPoint)
        points.add(p3)
        points.add(mArrayOfVertices[1].mCurrPoint)
        points.add(p4)
        // Repeating the first corner closes the outline, giving five points.
        points.add(mArrayOfVertices[0].mCurrPoint)

        return points
    }
}
