/*
 * Keeps a three-vertex curve shape: the base class holds the vertex list and the focused index,
 * initGraph places three starting vertices and then draws, and drawGraph turns the vertices into
 * one point list for the draw manager. axisPoint averages the vertices, and adjustVertex limits
 * how a focused vertex may move relative to another vertex.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeCurve : SCShapeGeneric {

    constructor() : super(1009)

    /**
     * Returns the centroid of the first three vertices, e.g. (0,0), (3,0) and (0,3) give (1,1);
     * with fewer than three vertices it returns (0,0).
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0f, 0f)
        }

        val point1 = mArrayOfVertices[0].mCurrPoint
        val point2 = mArrayOfVertices[1].mCurrPoint
        val point3 = mArrayOfVertices[2].mCurrPoint

        val axis = SCPointWF((point1.x + point2.x + point3.x) / 3f, (point1.y + point2.y + point3.y) / 3f)

        return axis
    }


    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        // An out-of-range focus index, such as a negative one when no vertex is focused, makes
        // this a no-op.
        if (mIndexOfFocusedVertex < 0 || mIndexOfFocusedVertex >= mArrayOfVertices.size) {
            return
        }

        val focusedVertex = mArrayOfVertices[mIndexOfFocusedVertex]
        // The partner index is (i + 1) % 2, so vertex 0 pairs with 1, and both vertices 1 and 2
        // pair with vertex 0 and 1 respectively (2 → 1).
        val nextVertex = mArrayOfVertices[(mIndexOfFocusedVertex + 1) % 2]

        var moveable = false

        if (SCDrawingDefines.distanceBetween(focusedVertex.mCurrPoint, nextVertex.mCurrPoint) > 10f) {
            moveable = true
        }

        // When the two vertices are 10 or closer, the move is allowed only if the new position
        // lands at least 10 away, e.g. a gap of 5 growing to 12 passes, but one shrinking to 3 is
        // dropped.
        if (!moveable) {
            val aheadPoint = SCPointWF(focusedVertex.mCurrPoint.x + xOffset, focusedVertex.mCurrPoint.y + yOffset)
            if (SCDrawingDefines.distanceBetween(aheadPoint, nextVertex.mCurrPoint) >= 10) {
                moveable = true
            }
        }

        if (moveable) {
            super.adjustVertex(xOffset, yOffset)
        }
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // The three starting vertices sit at 3/8, about 7/16 by 9/16, and 5/8 of the visible size,
        // so the default curve runs diagonally across the middle.
        val vertex1 = SCVertex(SCPointWF(drawManager.mVisibleSize.width * 3 / 8f, drawManager.mVisibleSize.height * 3 / 8f))
        mArrayOfVertices.add(vertex1)

        val vertex2 = SCVertex(SCPointWF(drawManager.mVisibleSize.width * 7 / 16f , (drawManager.mVisibleSize.height * 9 / 16).toFloat()))
        mArrayOfVertices.add(vertex2)

        val vertex3 = SCVertex(SCPointWF(drawManager.mVisibleSize.width * 5 / 8f, (drawManager.mVisibleSize.height * 5 / 8).toFloat()))
        mArrayOfVertices.add(vertex3)

        // Positional variables are recalculated before the first draw so that the draw uses data
        // matching the new vertices; sendData is true here.
        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        val pointArray = ArrayList<SCPointW>()

        // Base-class drawing still runs for fewer than three vertices; only the curve line is
        // skipped.
        if (mArrayOfVertices.size < 3) {
            return
        }

        for (vertex in mArrayOfVertices) {
            val point = SCDrawingDefines.copySCPointWFToSCPointW(vertex.mCurrPoint)
            pointArray.add(point)
        }

        // The last vertex is added a second time, so three vertices yield four points.
        val point0 = SCDrawingDefines.copySCPointWFToSCPointW(mArrayOfVertices[mArrayOfVertices.size - 1].mCurrPoint)
        pointArray.add(point0)

        // Each call takes a fresh entity ID and is tagged with the logged-in user ID.
        drawManager.queueDrawLine(pointArray, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, false, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong())

        pointArray.clear()
    }

}
