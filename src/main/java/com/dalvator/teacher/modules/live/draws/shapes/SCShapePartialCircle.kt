/*
 * Models a circular sector defined by three vertices: index 0 is the center, index 1 sets the
 * radius and one edge, and index 2 sets the other edge. initGraph places these vertices and draws
 * once. adjustVertex lets only index 1 be dragged, then slides index 2 along its own ray so both
 * edge points stay at one radius. calculateBoundingBox adds a mid-arc point to the three vertices
 * before boxing them. drawGraph queues the two straight edges as a line strip, followed by the arc
 * as a circle command.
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

class SCShapePartialCircle : SCShapeGeneric(SCShapeAbstract.kShapePartialCircle) {

    /**
     * The center vertex doubles as the axis point, and calculateBoundingBox uses it as the pivot
     * for its rotation.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size == 0) {
            return SCPointWF(0f, 0f)
        }

        return mArrayOfVertices[0].mCurrPoint
    }

    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 3) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }

        val pointA = mArrayOfVertices[0].mCurrPoint
        val pointB = mArrayOfVertices[1].mCurrPoint
        val pointC = mArrayOfVertices[2].mCurrPoint

        // Math.atan2(-1.0, 0.0) is −π/2, so each angle is the atan2 direction from the center plus
        // π/2. That shift cancels in angle2 − angle1.
        val angle1 =
            Math.atan2((pointB.y - pointA.y).toDouble(), (pointB.x - pointA.x).toDouble())
                .toFloat() -
                    Math.atan2(-1.0, 0.0)

        val angle2 = Math.atan2(
            (pointC.y - pointA.y).toDouble(),
            (pointC.x - pointA.x).toDouble()
        ).toFloat() -
                Math.atan2(-1.0, 0.0)

        // half of the arc, used to find the point in the middle of the arc
        val rotationAngle = (angle2 - angle1) / 2

        // Rotating B about the center by half the angle difference gives D at B's radius. For
        // example, center (0,0), B (100,0) and C (0,-100) give angle1 π/2, angle2 0, and a
        // rotation of −π/4.
        val pointD = newPointAfterRotation(pointB, axisPoint(), rotationAngle.toFloat())

        val pointsToCalculate = ArrayList<SCPointWF>()
        pointsToCalculate.add(pointA)
        pointsToCalculate.add(pointB)
        pointsToCalculate.add(pointC)
        pointsToCalculate.add(pointD)

        // D brings part of the curved edge into the box, which A, B and C alone, being the center
        // and the two edge ends, would not cover.
        mBoundingBox = boundingRecForPoints(pointsToCalculate)

    }

    /**
     * Offsets are added to mOriginalPoint, so they give the total drag distance for the radius
     * vertex.
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 3) {
            return
        }

        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Only the radius vertex reacts to dragging; the center and index 2 are left untouched
        // here.
        if (mIndexOfFocusedVertex != 1) {
            return
        }

        mArrayOfVertices[1].mCurrPoint.x = mArrayOfVertices[1].mOriginalPoint.x + xOffset
        mArrayOfVertices[1].mCurrPoint.y = mArrayOfVertices[1].mOriginalPoint.y + yOffset

        val pointA = mArrayOfVertices[0].mCurrPoint
        val pointB = mArrayOfVertices[1].mCurrPoint
        val pointC = mArrayOfVertices[2].mCurrPoint

        // keep vertex 2 on its ray from the center, at the same radius as vertex 1
        if (SCDrawingDefines.distanceBetween(pointA, pointC) > 0.01) {
            // radios is the new radius divided by C's current distance, and the 0.01 check keeps
            // that division off a near-zero distance. For example, center (0,0), B dragged to
            // (200,0) and C at (0,-100) give a ratio of 2, which moves C to (0,-200).
            val radios = SCDrawingDefines.distanceBetween(pointA, pointB) /
                    SCDrawingDefines.distanceBetween(pointA, pointC)
            val pointTemp =
                SCPointWF(
                    pointA.x + radios * (pointC.x - pointA.x),
                    pointA.y + radios * (pointC.y - pointA.y)
                )

            mArrayOfVertices[2].mCurrPoint.x = pointTemp.x
            mArrayOfVertices[2].mCurrPoint.y = pointTemp.y
        }

        recalculatePositionalVariables()
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        //vertex 1
        val pointForVertex1 = SCPointWF(
            drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height / 2f + 200
        )
        // The center sits at the middle x and the middle y plus 200. Index 1 lies width/4 to its
        // right and index 2 lies width/4 lower in y, so both start at the same radius and the
        // sector spans a quarter turn.
        val vertex1 = SCVertex(pointForVertex1, false)
        mArrayOfVertices.add(vertex1)

        //vertex 2
        val pointForVertex2 = SCPointWF(
            drawManager.mVisibleSize.width * 3 / 4.toFloat(),
            drawManager.mVisibleSize.height / 2f + 200
        )
        // Unlike the other two vertices, this one uses the single-argument SCVertex constructor.
        val vertex2 = SCVertex(pointForVertex2)
        mArrayOfVertices.add(vertex2)

        //vertex 3
        val pointForVertex3 = SCPointWF(
            drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height / 2f - drawManager.mVisibleSize.width / 4 + 200
        )
        val vertex3 = SCVertex(pointForVertex3, false)
        mArrayOfVertices.add(vertex3)

        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        if (mArrayOfVertices.size < 3) {
            return
        }

        val pointsForLines = java.util.ArrayList<SCPointW>()

        // i % 3 over 2..4 gives indices 2, 0, 1, so the strip runs from the end point through the
        // center to the radius point and draws both straight edges.
        for (i in 2..4) {
            val index = i % 3
            pointsForLines.add(
                SCDrawingDefines.copySCPointWFToSCPointW(
                    mArrayOfVertices[index].mCurrPoint.newPointOffsetBy(
                        drawManager.mZoomedOffsetX,
                        0f,
                        1 / drawManager.mZoomScale
                    )
                )
            )
        }

        drawManager.queueDrawLine(
            pointsForLines,
            4 * drawManager.mVisibleSize.width,
            4 * drawManager.mVisibleSize.height,
            4 * drawManager.mTopOffset,
            4 * drawManager.mTopOffset,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption, true, sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong(),
            mIsFill.toInt()
        )

        pointsForLines.clear()

        // The three points get the same newPointOffsetBy transform as the line strip, so the arc
        // is placed in the same space as the edges.
        val anchorPoint =
            mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(
                drawManager.mZoomedOffsetX,
                0f,
                1 / drawManager.mZoomScale
            )
        val pointB = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1 / drawManager.mZoomScale
        )
        val pointC = mArrayOfVertices[2].mCurrPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1 / drawManager.mZoomScale
        )

        // Subtracting atan2(-1, 0) and then π/2 cancels out, leaving the plain atan2 direction of
        // B from the center; for example, a point straight to the right gives 0.
        val beta1 =
            Math.atan2(
                (pointB.y - anchorPoint.y).toDouble(),
                (pointB.x - anchorPoint.x).toDouble()
            ).toFloat() - Math.atan2(
                -1.0,
                0.0
            ) -
                    Math.PI / 2

        val beta2 =
            Math.atan2(
                (pointC.y - anchorPoint.y).toDouble(),
                (pointC.x - anchorPoint.x).toDouble()
            ).toFloat() - Math.atan2(
                -1.0,
                0.0
            ) -
                    Math.PI / 2

        // The radius is taken from B only, because adjustVertex keeps C at that same distance.
        val radios = SCDrawingDefines.distanceBetween(anchorPoint, pointB)

        // The center and radius are multiplied by 4 and truncated. The start and end angles are
        // sent as radians times 10000, so π/2 becomes 15707.
        drawManager.queueDrawCircle(
            SCPointW((anchorPoint.x * 4).toInt(), (anchorPoint.y * 4).toInt()),
            (4 * radios).toInt(),
            mIsFill,
            (beta1 * 10000).toInt(),
            (beta2 * 10000).toInt(),
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            mShapeOption,
            sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong()
        )
    }
}
