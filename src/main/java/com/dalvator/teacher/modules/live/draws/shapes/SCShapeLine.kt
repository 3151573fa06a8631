/*
 * Draws a straight line between two vertices, with variants chosen by the shape type: a dashed
 * line, a line with a filled dot at its start, or a line with short perpendicular marks at both
 * ends. initGraph places the vertices on the diagonal of the visible area and draws once with
 * sending enabled. drawGraph converts the offset vertices to integer points, queues the main line,
 * and then queues any decoration. It reuses one point list and clears it after each queue.
 * axisPoint gives the midpoint used as the shape's pivot.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeLine : SCShapeGeneric {

    /**
     * Passes type code 2201 to the base class. The dashed, dotted and end-mark variants are told
     * apart later by mShapeType being 2202, 2204 or 2203.
     */
    constructor() : super(2201)

    /**
     * The pivot is the midpoint of the first two vertices; for example, (100,200) and (300,400)
     * give (200,300). With fewer than two vertices it falls back to the origin.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f);
        }
        val startPt: SCPointWF = mArrayOfVertices[0].mCurrPoint
        val endPt: SCPointWF = mArrayOfVertices[1].mCurrPoint
        return SCPointWF((startPt.x + endPt.x) / 2, (startPt.y + endPt.y) / 2)
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // The vertices sit at one quarter and three quarters of the visible size. An 800x600 view
        // gives a diagonal from (200,150) to (600,450).
        val pt1: SCPointWF = SCPointWF(drawManager!!.mVisibleSize!!.width / 4f, drawManager!!.mVisibleSize!!.height / 4f)
        val vertex1: SCVertex = SCVertex(pt1)
        mArrayOfVertices.add(vertex1)
        val pt2: SCPointWF = SCPointWF(drawManager!!.mVisibleSize!!.width * 3 / 4f, drawManager!!.mVisibleSize!!.height * 3 / 4f)
        val vertex2: SCVertex = SCVertex(pt2)
        mArrayOfVertices.add(vertex2)
        recalculatePositionalVariables()
        drawGraph(drawManager!!, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager!!, sendData, removeSupplementViews)
        // With no vertices there is nothing to draw beyond the base class output.
        if (mArrayOfVertices.size == 0) {
            return
        }
        val startPt: SCPointWF = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(drawManager!!.mZoomedOffsetX, 0f, (1f / drawManager!!.mZoomScale))
        val endPt: SCPointWF = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(drawManager!!.mZoomedOffsetX, 0f, (1f / drawManager!!.mZoomScale))
        // An integer copy of the start point is kept for the dot variant, because the point list
        // is cleared after the main line.
        val startPtInt: SCPointW = SCDrawingDefines.copySCPointWFToSCPointW(startPt)
        val arrLinePoints: ArrayList<SCPointW> = ArrayList<SCPointW>()
        arrLinePoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPt))
        arrLinePoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPt))
        // mShapeOption is shared with later queued calls. The dash mode is applied only to the
        // main line and restored right after it, so the end marks and the dot keep the original
        // mode.
        val originalBrushMode: SCBrushMode = mShapeOption!!.mode
        // dashed line
        if (mShapeType == 2202) {
            mShapeOption!!.mode = SCBrushMode.DASH
        }
        drawManager!!.queueDrawLine(arrLinePoints,
            drawManager!!.mVisibleSize!!.width * 4,
            drawManager!!.mVisibleSize!!.height * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mTopOffset * 4,
            drawManager!!.mMaterialID,
            drawManager!!.mPageNum,
            mShapeOption!!,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId!!.toLong())
        mShapeOption!!.mode = originalBrushMode
        arrLinePoints.clear()

        // filled dot at the start point
        if (mShapeType == 2204) {
            // A filled dot of fixed radius 12 sits over the start point. It uses the full angle
            // range from 0 to 62831.
            drawManager!!.queueDrawCircle(
                startPtInt,
                12,
                true,
                0,
                (2 * Math.PI * 10000).toInt(),
                drawManager!!.mTopOffset * 4,
                drawManager!!.mTopOffset * 4,
                drawManager!!.mMaterialID,
                drawManager!!.mPageNum,
                drawManager!!.mVisibleSize!!.width * 4,
                drawManager!!.mVisibleSize!!.height * 4,
                mShapeOption!!,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.userId!!.toLong());
        } else if (mShapeType == 2203) {
            // short perpendicular marks at both ends
            if (SCDrawingDefines.distanceBetween(startPt, endPt) < 1.0) {
                // Lines shorter than 1 are skipped because the line length divides the offsets
                // below, and a near-zero length would make them huge.
                return
            }
            // This point lies 16 units from the start toward the end: the unit direction times 16,
            // added to the start. For example, start (0,0) and end (100,0) give (16,0).
            val labelStartPt: SCPointWF = SCPointWF((startPt.x + 16.0 * (endPt.x - startPt.x) / SCDrawingDefines.distanceBetween(startPt, endPt)).toFloat(),
                (startPt.y + 16.0 * (endPt.y - startPt.y) / SCDrawingDefines.distanceBetween(startPt, endPt)).toFloat())
            // Turning that point a quarter turn each way about the start gives two points 16 units
            // off the line on either side. In the example these are (0,16) and (0,-16), so the
            // mark is 32 long and centered on the start.
            val labelInterimEndPt1: SCPointWF = SCShapeGeneric.newPointAfterRotation(labelStartPt, startPt, (Math.PI/2).toFloat())
            val labelInterimEndPt2: SCPointWF = SCShapeGeneric.newPointAfterRotation(labelStartPt, startPt, (-Math.PI/2).toFloat())

            arrLinePoints.add(SCDrawingDefines.copySCPointWFToSCPointW(labelInterimEndPt1))
            arrLinePoints.add(SCDrawingDefines.copySCPointWFToSCPointW(labelInterimEndPt2))

            drawManager!!.queueDrawLine(arrLinePoints,
                drawManager!!.mVisibleSize!!.width * 4,
                drawManager!!.mVisibleSize!!.height * 4,
                drawManager!!.mTopOffset * 4,
                drawManager!!.mTopOffset * 4,
                drawManager!!.mMaterialID,
                drawManager!!.mPageNum,
                mShapeOption!!,
                true,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.userId!!.toLong());
            // The list is emptied before the second mark, so only that mark's two points are
            // queued.
            arrLinePoints.clear()

            // The same construction is mirrored at the end: go 16 units back toward the start,
            // then rotate about the end. For example, end (100,0) gives (84,0) and marks at
            // (100,16) and (100,-16).
            val labelStartPt2: SCPointWF = SCPointWF((endPt.x + 16.0 * (startPt.x - endPt.x) / SCDrawingDefines.distanceBetween(startPt, endPt)).toFloat(),
                (endPt.y + 16.0 * (startPt.y - endPt.y) / SCDrawingDefines.distanceBetween(startPt, endPt)).toFloat())
            val labelInterimEndPt21: SCPointWF = SCShapeGeneric.newPointAfterRotation(labelStartPt2, endPt, (Math.PI / 2).toFloat())
            val labelInterimEndPt22: SCPointWF = SCShapeGeneric.newPointAfterRotation(labelStartPt2, endPt, (-Math.PI / 2).toFloat())

            arrLinePoints.add(SCDrawingDefines.copySCPointWFToSCPointW(labelInterimEndPt21))
            arrLinePoints.add(SCDrawingDefines.copySCPointWFToSCPointW(labelInterimEndPt22))

            drawManager!!.queueDrawLine(arrLinePoints,
                drawManager!!.mVisibleSize!!.width * 4,
                drawManager!!.mVisibleSize!!.height * 4,
                drawManager!!.mTopOffset * 4,
                drawManager!!.mTopOffset * 4,
                drawManager!!.mMaterialID,
                drawManager!!.mPageNum,
                mShapeOption!!,
                true,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.userId!!.toLong());
            arrLinePoints.clear()
        }
    }
}
