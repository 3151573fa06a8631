/*
 * Models a four-sided shape as four vertices placed at fixed fractions of the visible size when it
 * is created. Each draw queues one closed polyline through those vertices with the shape's brush
 * option and fill flag. axisPoint and drawGraph both need four vertices, and drawGraph does
 * nothing beyond the base draw with fewer.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeFourEdged : SCShapeGeneric(SCShapeAbstract.kShape4Edges) {

    /**
     * Averages the four current vertices; with fewer than four it returns the origin.
     */
    override fun axisPoint(): SCPointWF {
        if (this.mArrayOfVertices.size < 4)
            return SCPointWF(0f, 0f)
        var x = 0f
        var y = 0f
        for (v in this.mArrayOfVertices) {
            x += v.mCurrPoint.x
            y += v.mCurrPoint.y
        }
        return SCPointWF(x / 4, y / 4)
    }

    /**
     * For a visible size of 800x600 the vertices start at (200,300), (400,100), (600,250) and
     * (600,400).
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        val point1 = SCPointWF(
            drawManager.mVisibleSize.width / 4f,
            drawManager.mVisibleSize.height / 2f
        )
        val vertex1 = SCVertex(point1)
        this.mArrayOfVertices.add(vertex1)

        val point2 = SCPointWF(
            drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height / 2f - 200
        )
        val vertex2 = SCVertex(point2)
        this.mArrayOfVertices.add(vertex2)

        val point3 = SCPointWF(
            drawManager.mVisibleSize.width * 3 / 4f,
            drawManager.mVisibleSize.height / 2f - 50
        )
        val vertex3 = SCVertex(point3)
        this.mArrayOfVertices.add(vertex3)

        val point4 = SCPointWF(
            drawManager.mVisibleSize.width * 3 / 4f,
            drawManager.mVisibleSize.height / 2f + 100
        )
        val vertex4 = SCVertex(point4)
        this.mArrayOfVertices.add(vertex4)

        // Positional variables are refreshed before the first draw, which sends its data.
        this.recalculatePositionalVariables()
        this.drawGraph(drawManager, true, false)
    }

    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (this.mArrayOfVertices.size < 4)
            return
        val points = ArrayList<SCPointW>()
        // The inclusive range yields five points, and i % 4 maps the last one back to vertex 0 so
        // the outline closes.
        for (i in 0..4) {
            val point = this.mArrayOfVertices[i % 4].mCurrPoint
            val newPoint =
                point.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1 / drawManager.mZoomScale)
            points.add(SCDrawingDefines.copySCPointWFToSCPointW(newPoint))
        }

        // Each draw queues the line under a new entity ID, and the fill flag is passed as an int.
        drawManager.queueDrawLine(
            points,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            this.mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong(),
            this.mIsFill.toInt()
        )
    }

}
