/*
 * Models a trapezoid as four vertices, where sides 1→2 and 0→3 start out horizontal and parallel.
 * initGraph places the vertices around the visible centre and draws the shape once. During a drag,
 * adjustVertex reshapes it from offsets measured against each vertex's mOriginalPoint: vertex 0
 * stays fixed, and vertices 2 and 3 slide only along their current side lines. drawGraph turns the
 * current points into a closed five-point outline and queues it on the SCDrawManager.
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
 * Trapezoid
 */
class SCShapeTrapezoid : SCShapeGeneric(SCShapeAbstract.kShapeTrapezoid) {

    /**
     * Centroid as the plain mean of the four current points, or (0,0) with fewer than four
     * vertices. The starting points at centre offsets (50,100), (100,0), (230,0) and (270,100)
     * average to (162.5,50).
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
        // Vertex 0 is the anchor and never moves here.
        if (mIndexOfFocusedVertex == 0) return

        // Moves vertices 1 and 2 together by the full offset from their original points, so side
        // 1-2 keeps its length and direction while the two slanted sides change.
        if (mIndexOfFocusedVertex == 1){
            mArrayOfVertices[1].mCurrPoint.x = mArrayOfVertices[1].mOriginalPoint.x + xOffset
            mArrayOfVertices[1].mCurrPoint.y = mArrayOfVertices[1].mOriginalPoint.y + yOffset

            mArrayOfVertices[2].mCurrPoint.x = mArrayOfVertices[2].mOriginalPoint.x + xOffset
            mArrayOfVertices[2].mCurrPoint.y = mArrayOfVertices[2].mOriginalPoint.y + yOffset
        }

        // Vertex 2 stays on the line through vertex 1, and vertex 3 on the line through vertex 0,
        // so the parallel sides stay parallel. The drag target only decides how far from that
        // against vertex the point ends up.
        if(mIndexOfFocusedVertex == 2 || mIndexOfFocusedVertex == 3){
            val referenceVertex = mArrayOfVertices[mIndexOfFocusedVertex]
            val againstVertex = if (mIndexOfFocusedVertex == 2) mArrayOfVertices[1] else mArrayOfVertices[0]

            val ptOriginal = SCPointWF(referenceVertex.mOriginalPoint.x + xOffset, referenceVertex.mOriginalPoint.y + yOffset)
            val distanceOfDragging = SCDrawingDefines.distanceBetween(ptOriginal, referenceVertex.mCurrPoint)

            // A target farther than SHAPE_MAX_ONE_MOVE_DIST from the vertex's current spot drops
            // the whole step, including recalculatePositionalVariables.
            if(distanceOfDragging > SHAPE_MAX_ONE_MOVE_DIST)//precision
                return

            val distanceOfOriginalPoint = SCDrawingDefines.distanceBetween(againstVertex.mCurrPoint, ptOriginal)
            val distanceOfAgainstPoint = SCDrawingDefines.distanceBetween(againstVertex.mCurrPoint, referenceVertex.mCurrPoint)

            // Either distance under 0.5 would make the ratio below degenerate.
            if (distanceOfOriginalPoint < 0.5 || distanceOfAgainstPoint < 0.5)//prevent divided by zero
                return

            // Scales the against→current vector by the distance ratio. For example, against (0,0),
            // current (100,0) and target (130,40) give distances 136 and 100, so the result is
            // (136,0). Only a length is taken from the target, so a target behind the against
            // vertex still lands on the current side.
            val newPtAfterDragging =  SCPointWF(againstVertex.mCurrPoint.x + (referenceVertex.mCurrPoint.x - againstVertex.mCurrPoint.x) * distanceOfOriginalPoint / distanceOfAgainstPoint, againstVertex.mCurrPoint.y + (referenceVertex.mCurrPoint.y- againstVertex.mCurrPoint.y) * distanceOfOriginalPoint / distanceOfAgainstPoint)
            referenceVertex.mCurrPoint.x = newPtAfterDragging.x
            referenceVertex.mCurrPoint.y = newPtAfterDragging.y
        }

        recalculatePositionalVariables()
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // Vertices 0 and 3 sit 100 further in y than vertices 1 and 2, which makes 1-2 the shorter
        // side (130 versus 220).
        val ptOrigin1 = SCPointWF(drawManager.mVisibleSize.width/2 + 50, drawManager.mVisibleSize.height/2 + 100)
        val vertex1 = SCVertex(ptOrigin1, false)
        mArrayOfVertices.add(vertex1)

        val ptOrigin2 = SCPointWF(drawManager.mVisibleSize.width/2 + 100, drawManager.mVisibleSize.height/2)
        val vertex2 = SCVertex(ptOrigin2, true)
        mArrayOfVertices.add(vertex2)

        val ptOrigin3 = SCPointWF(drawManager.mVisibleSize.width/2 + 230, drawManager.mVisibleSize.height/2)
        val vertex3 = SCVertex(ptOrigin3, true)
        mArrayOfVertices.add(vertex3)

        val ptOrigin4 = SCPointWF(drawManager.mVisibleSize.width/2 + 270, drawManager.mVisibleSize.height/2 + 100)
        val vertex4 = SCVertex(ptOrigin4, true)
        mArrayOfVertices.add(vertex4)

        // Derived values must match the new vertices before the first draw, which passes sendData
        // as true.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        if (mArrayOfVertices.size < 4) return

        val mArrayOfPoints = mutableListOf<SCPointW>()

        // The inclusive range 0..4 yields five points, and i % 4 repeats vertex 0 at the end to
        // close the outline. Each point gets the zoomed x offset with a y offset of 0 and the
        // inverse zoom scale.
        for(i in 0..4) {
            val pt = mArrayOfVertices[i % 4].mCurrPoint
            val newPt: SCPointWF = pt.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
            mArrayOfPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newPt))
        }

        // Passes four times the visible width, height and top offset, a new entity ID, the
        // logged-in user's ID and the fill flag as an int. sendData is forwarded unchanged.
        drawManager.queueDrawLine(mArrayOfPoints, (drawManager.mVisibleSize.width * 4), (drawManager.mVisibleSize.height * 4), (drawManager.mTopOffset * 4), (drawManager.mTopOffset * 4), drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), mIsFill.toInt())
    }
}
