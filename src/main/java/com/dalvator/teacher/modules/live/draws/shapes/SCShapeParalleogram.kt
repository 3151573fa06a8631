/*
 * Defines a four-corner parallelogram shape that is seeded around the visible center, reshaped by
 * dragging, and rendered as a closed outline. initGraph adds the corners, refreshes positional
 * data, and draws once with sendData true. adjustVertex moves only vertex 1 or 3, then rebuilds
 * vertex 2 from vertex 0 so that both diagonals keep a common midpoint. Each geometry change runs
 * recalculatePositionalVariables before drawGraph queues the outline as one line strip.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeParalleogram : SCShapeGeneric(SCShapeAbstract.kShapeParallelogram) {

    /**
     * Returns the centroid by summing the current corner points and dividing by 4, or the origin
     * when there are fewer than 4 vertices. Corners (0,0), (100,0), (150,100) and (50,100) give
     * (75,50).
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 4) {
            return SCPointWF(0f, 0f)
        }

        var x: Float = 0f
        var y: Float = 0f

        for (vertex in mArrayOfVertices) {
            x += vertex.mCurrPoint.x
            y += vertex.mCurrPoint.y
        }

        return SCPointWF(x / 4, y / 4)
    }

    /**
     * The drag is applied to mOriginalPoint rather than mCurrPoint, so xOffset and yOffset are the
     * total drag distance and not a step.
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size < 4) {
            return
        }

        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Only vertices 1 and 3 can be dragged. Vertex 0 stays fixed and vertex 2 is always
        // derived from the other three.
        if (mIndexOfFocusedVertex != 1 && mIndexOfFocusedVertex != 3) {
            return
        }

        val currVertex = mArrayOfVertices[mIndexOfFocusedVertex]

        currVertex.mCurrPoint.x = currVertex.mOriginalPoint.x + xOffset
        currVertex.mCurrPoint.y = currVertex.mOriginalPoint.y + yOffset

        // vertex 2 mirrors vertex 0 through the midpoint of vertices 1 and 3
        val axisPoint = SCPointWF(
            (mArrayOfVertices[1].mCurrPoint.x + mArrayOfVertices[3].mCurrPoint.x) / 2,
            (mArrayOfVertices[1].mCurrPoint.y + mArrayOfVertices[3].mCurrPoint.y) / 2
        )

        // This equals 2·midpoint − vertex 0. With vertex 0 at (0,0), vertex 1 at (100,0) and
        // vertex 3 at (50,100), the midpoint is (75,50), so vertex 2 becomes (150,100).
        val newPointForVertex2 = SCPointWF(
            mArrayOfVertices[0].mCurrPoint.x + 2 * (axisPoint.x - mArrayOfVertices[0].mCurrPoint.x),
            mArrayOfVertices[0].mCurrPoint.y + 2 * (axisPoint.y - mArrayOfVertices[0].mCurrPoint.y)
        )

        mArrayOfVertices[2].mCurrPoint.x = newPointForVertex2.x
        mArrayOfVertices[2].mCurrPoint.y = newPointForVertex2.y

        recalculatePositionalVariables()
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        //vertex 1
        val pointForVertex1 = SCPointWF(
            drawManager.mVisibleSize.width / 2f + 50,
            drawManager.mVisibleSize.height / 2f + 100
        )
        // The corner offsets from the center are (50,100), (100,0), (320,0) and (270,100). Indices
        // 0 and 2 and indices 1 and 3 both sum to (370,100), so the diagonals bisect each other
        // and the starting shape is a parallelogram.
        val vertex1 = SCVertex(pointForVertex1, false)
        mArrayOfVertices.add(vertex1)

        //vertex 2
        val pointForVertex2 = SCPointWF(
            100 + drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height / 2f
        )
        val vertex2 = SCVertex(pointForVertex2, true)
        mArrayOfVertices.add(vertex2)

        //vertex 3
        val pointForVertex3 = SCPointWF(
            320 + drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height / 2f
        )
        val vertex3 = SCVertex(pointForVertex3, false)
        mArrayOfVertices.add(vertex3)

        //vertex 4
        val pointForVertex4 = SCPointWF(
            270 + drawManager.mVisibleSize.width / 2f,
            100 + drawManager.mVisibleSize.height / 2f
        )
        val vertex4 = SCVertex(pointForVertex4, true)
        mArrayOfVertices.add(vertex4)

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

        val pointsToDrawLines = ArrayList<SCPointW>()

        // The range 0..4 is inclusive, so i % 4 visits indices 0, 1, 2, 3, 0 and the strip ends on
        // the first corner, which closes the outline.
        for (i in 0..4) {
            val index = i % 4
            val currVertex = mArrayOfVertices[index]
            pointsToDrawLines.add(
                SCDrawingDefines.copySCPointWFToSCPointW(
                    currVertex.mCurrPoint.newPointOffsetBy(
                        drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale
                    )
                )
            )
        }

        // Sizes and top offsets are sent multiplied by 4, the same factor the other shapes here
        // use. Each queued line takes a fresh ID from getNextEntityID(true).
        drawManager.queueDrawLine(
            pointsToDrawLines,
            4 * drawManager.mVisibleSize.width,
            4 * drawManager.mVisibleSize.height,
            4 * drawManager.mTopOffset,
            4 * drawManager.mTopOffset,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong(),
            mIsFill.toInt()
        )
    }
}
