/*
 * Models an isosceles trapezoid with the same starting layout, centroid and closed-outline drawing
 * as the plain trapezoid, but adjustVertex keeps the two insets equal. Dragging vertex 1 moves it
 * freely, then rebuilds vertex 2 as its mirror in the shape's unrotated frame, using
 * mRotationAngle about axisPoint(). Dragging vertex 2 or 3 slides both of them by one shared delta
 * along a side line. Vertex 0 stays fixed, and every accepted change ends with
 * recalculatePositionalVariables.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

/**
 * Isosceles trapezoid
 */
class SCShapeTrapezoidIsosceles : SCShapeGeneric(SCShapeAbstract.kShapeTrapezoidIsosceles) {

    /**
     * Mean of the four current points, or (0,0) with fewer than four vertices. It also serves as
     * the pivot for the rotation step in adjustVertex.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 4)
            return SCPointWF(0f,0f)

        var totalX = 0f
        var totalY = 0f
        for (v in mArrayOfVertices){
            totalX += v.mCurrPoint.x
            totalY += v.mCurrPoint.y
        }

        return SCPointWF(totalX/4f, totalY/4f)
    }

    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 4) return
        // Stops when the focused index has no vertex.
        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) return
        // Vertex 0 is the anchor and is never moved here.
        if (mIndexOfFocusedVertex == 0) return

        if (mIndexOfFocusedVertex == 1){
            mArrayOfVertices[1].mCurrPoint.x = mArrayOfVertices[1].mOriginalPoint.x + xOffset
            mArrayOfVertices[1].mCurrPoint.y = mArrayOfVertices[1].mOriginalPoint.y + yOffset

            // Undoes the shape's rotation so the parallel sides are horizontal. All four
            // axisPoint() calls see the same vertices, because vertex 2 is only written after the
            // last one.
            val pt1 = SCShapeGeneric.newPointAfterRotation(mArrayOfVertices[0].mCurrPoint, axisPoint(), -1 * mRotationAngle)
            val pt2 = SCShapeGeneric.newPointAfterRotation(mArrayOfVertices[1].mCurrPoint, axisPoint(), -1 * mRotationAngle)
            var pt3 = SCShapeGeneric.newPointAfterRotation(mArrayOfVertices[3].mCurrPoint, axisPoint(), -1 * mRotationAngle)
            // Puts vertex 2 at vertex 1's height, inset from vertex 3 by the same amount vertex 1
            // sits from vertex 0. With pt1 (50,100), pt2 (100,0) and pt3 (270,100), the result is
            // (220,0), which matches the starting layout.
            pt3 = SCPointWF(pt3.x - (pt2.x - pt1.x), pt2.y)

            // Turns the mirrored point back into the rotated frame before it is stored.
            pt3 = SCShapeGeneric.newPointAfterRotation(pt3, axisPoint(), mRotationAngle)
            mArrayOfVertices[2].mCurrPoint.x = pt3.x
            mArrayOfVertices[2].mCurrPoint.y = pt3.y
        }

        // The dragged vertex follows the same projection as in the plain trapezoid: vertex 2 along
        // the line from vertex 1, and vertex 3 along the line from vertex 0.
        if(mIndexOfFocusedVertex == 2 || mIndexOfFocusedVertex == 3){
            val referenceVertex = mArrayOfVertices[mIndexOfFocusedVertex]
            val againstVertex = if (mIndexOfFocusedVertex == 2) mArrayOfVertices[1] else mArrayOfVertices[0]

            val ptOriginal = SCPointWF(referenceVertex.mOriginalPoint.x + xOffset, referenceVertex.mOriginalPoint.y + yOffset)
            val distanceOfDragging = SCDrawingDefines.distanceBetween(ptOriginal, referenceVertex.mCurrPoint)

            // A target farther than SHAPE_MAX_ONE_MOVE_DIST from the current point drops the step
            // entirely.
            if(distanceOfDragging > SHAPE_MAX_ONE_MOVE_DIST)//precision
                return

            val distanceOfOriginalPoint = SCDrawingDefines.distanceBetween(againstVertex.mCurrPoint, ptOriginal)
            val distanceOfAgainstPoint = SCDrawingDefines.distanceBetween(againstVertex.mCurrPoint, referenceVertex.mCurrPoint)

            // Either distance under 0.5 would make the ratio below degenerate.
            if (distanceOfOriginalPoint < 0.5 || distanceOfAgainstPoint < 0.5)//prevent divided by zero
                return

            // Keeps the current direction from the against vertex and takes only the target's
            // distance from it.
            val newPtAfterDragging =  SCPointWF(againstVertex.mCurrPoint.x + (referenceVertex.mCurrPoint.x - againstVertex.mCurrPoint.x) * distanceOfOriginalPoint / distanceOfAgainstPoint, againstVertex.mCurrPoint.y + (referenceVertex.mCurrPoint.y - againstVertex.mCurrPoint.y) * distanceOfOriginalPoint / distanceOfAgainstPoint)

            // Shifts vertices 2 and 3 by the same delta, the projected point minus the dragged
            // vertex's original. Both insets therefore stay unchanged. For example, with originals
            // at the starting points, moving vertex 3 to (290,100) gives a delta of (20,0), which
            // moves vertex 2 to (240,0), and both insets stay 50.
            mArrayOfVertices[2].mCurrPoint.x = mArrayOfVertices[2].mOriginalPoint.x + newPtAfterDragging.x - referenceVertex.mOriginalPoint.x
            mArrayOfVertices[2].mCurrPoint.y = mArrayOfVertices[2].mOriginalPoint.y + newPtAfterDragging.y - referenceVertex.mOriginalPoint.y

            mArrayOfVertices[3].mCurrPoint.x = mArrayOfVertices[3].mOriginalPoint.x + newPtAfterDragging.x - referenceVertex.mOriginalPoint.x
            mArrayOfVertices[3].mCurrPoint.y = mArrayOfVertices[3].mOriginalPoint.y + newPtAfterDragging.y - referenceVertex.mOriginalPoint.y
        }

        recalculatePositionalVariables()
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        val ptOrigin1 = SCPointWF(drawManager.mVisibleSize.width/2 + 50, drawManager.mVisibleSize.height/2 + 100)
        val vertex1 = SCVertex(ptOrigin1, false)
        mArrayOfVertices.add(vertex1)

        val ptOrigin2 = SCPointWF(drawManager.mVisibleSize.width/2 + 100, drawManager.mVisibleSize.height/2)
        val vertex2 = SCVertex(ptOrigin2, true)
        mArrayOfVertices.add(vertex2)

        // Vertex 2 starts at 220 rather than 230, so both insets are 50.
        val ptOrigin3 = SCPointWF(drawManager.mVisibleSize.width/2 + 220, drawManager.mVisibleSize.height/2)
        val vertex3 = SCVertex(ptOrigin3, false)
        mArrayOfVertices.add(vertex3)

        val ptOrigin4 = SCPointWF(drawManager.mVisibleSize.width/2 + 270, drawManager.mVisibleSize.height/2 + 100)
        val vertex4 = SCVertex(ptOrigin4, true)
        mArrayOfVertices.add(vertex4)

        // Derived values must match the new vertices before the first draw, which sends data.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        if (mArrayOfVertices.size < 4) return

        val mArrayOfPoints = mutableListOf<SCPointW>()

        // Five points, with i % 4 repeating vertex 0 to close the outline. The x offset is the
        // zoomed offset, the y offset is 0, and the scale is the inverse zoom.
        for(i in 0..4) {
            val pt = mArrayOfVertices[i % 4].mCurrPoint
            val newPt: SCPointWF = pt.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
            mArrayOfPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newPt))
        }

        // Same queue call as the plain trapezoid: four times the visible sizes and top offset, a
        // new entity ID, the logged-in user's ID and the fill flag as an int.
        drawManager.queueDrawLine(mArrayOfPoints, (drawManager.mVisibleSize.width * 4), (drawManager.mVisibleSize.height * 4), (drawManager.mTopOffset * 4), (drawManager.mTopOffset * 4), drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), mIsFill.toInt())
    }
}
