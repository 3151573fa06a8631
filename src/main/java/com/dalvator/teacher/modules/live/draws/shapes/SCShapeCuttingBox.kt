/*
 * Keeps a rectangular cutting box defined by two opposite-corner vertices, which may be dragged in
 * any direction. calculateLeftRightUpDown turns them into four ordered corners;
 * calculateBoundingBox and drawAuxiliaryShapes then read those corners, so each calls it, or runs
 * after it, first. initGraph places the two default vertices and draws, and drawGraph outlines the
 * box with a dashed, closed line unless supplementary views are being removed.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeCuttingBox : SCShapeGeneric {
    /**
     * The four corners are lateinit and are set only by calculateLeftRightUpDown; reading them
     * first throws UninitializedPropertyAccessException.
     */
    lateinit var mTopLeft: SCPointWF
    lateinit var mTopRight: SCPointWF
    lateinit var mDownLeft: SCPointWF
    lateinit var mDownRight: SCPointWF

    constructor() : super(101, false, false) {

    }

    /**
     * Returns the midpoint of the two defining vertices, e.g. (0,0) and (4,2) give (2,1); with
     * fewer than two vertices it returns (0,0).
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        return SCPointWF((mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x) / 2f, (mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y) / 2f)
    }

    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            return
        }
        calculateLeftRightUpDown()
        val pointList = ArrayList<SCPointWF>()
        // The corners go in clockwise order from the top-left, and the padding is zero, so the
        // bounding box hugs the rectangle exactly.
        pointList.add(mTopLeft)
        pointList.add(mTopRight)
        pointList.add(mDownRight)
        pointList.add(mDownLeft)
        mBoundingPadding = 0f
        mBoundingBox = boundingRecForPoints(pointList)
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // For an 800×600 needed visible size, the vertices start at (300,200) and (600,480).
        val vertex1 = SCVertex(SCPointWF(drawManager.mNeedVisibleSize.width.toFloat() / 2 - 100, drawManager.mNeedVisibleSize.height.toFloat() / 2 - 100))
        mArrayOfVertices.add(vertex1)

        val vertex2 = SCVertex(SCPointWF(drawManager.mNeedVisibleSize.width.toFloat() * 3 / 4, drawManager.mNeedVisibleSize.height.toFloat() * 4 / 5))
        mArrayOfVertices.add(vertex2)

        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 2) {
            return
        }
        // The corners are recomputed on every draw, so the outline follows vertex drags.
        calculateLeftRightUpDown()
        if (!removeSupplementViews) {
            drawAuxiliaryShapes(drawManager, sendData)
        }
    }

    /**
     * Normalizes the two vertices whatever the drag direction, e.g. (10,50) and (40,20) give
     * top-left (10,20), top-right (40,20), down-right (40,50) and down-left (10,50).
     */
    private fun calculateLeftRightUpDown() {
        if (mArrayOfVertices.size < 2) {
            return
        }
        val point1 = mArrayOfVertices[0].mCurrPoint
        val point2 = mArrayOfVertices[1].mCurrPoint
        mTopLeft = SCPointWF(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y))
        mTopRight = SCPointWF(Math.max(point1.x, point2.x), Math.min(point1.y, point2.y))
        mDownRight = SCPointWF(Math.max(point1.x, point2.x), Math.max(point1.y, point2.y))
        mDownLeft = SCPointWF(Math.min(point1.x, point2.x), Math.max(point1.y, point2.y))
    }

    private fun drawAuxiliaryShapes(drawManager: SCDrawManager, sendData: Boolean) {
        val pointList = ArrayList<SCPointWF>()
        // Each corner is passed the zoomed horizontal offset, no vertical offset and the inverse
        // of the zoom scale, so the outline is mapped with the current zoom.
        pointList.add(mTopLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale))
        pointList.add(mTopRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale))
        pointList.add(mDownRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale))
        pointList.add(mDownLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale))
        // The top-left corner is repeated at the end so that the polyline closes into a rectangle.
        pointList.add(mTopLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1f / drawManager.mZoomScale))
        val opt = SCBrushOpt(SCBrushMode.DASH, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)
        val dataList = SCDrawingDefines.normalizedPointArray(pointList)
        // Draws with its own dashed option instead of mShapeOption, normalizes the points first,
        // and passes true where the curve passes false.
        drawManager.queueDrawLine(dataList, drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4, drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, opt, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong())
        pointList.clear()
    }

}
