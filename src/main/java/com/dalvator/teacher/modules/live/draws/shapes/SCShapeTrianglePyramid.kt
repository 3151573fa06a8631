/*
 * Draws a four-vertex triangular pyramid on the live drawing board. Vertices live in
 * mArrayOfVertices, seeded around the middle of the visible area by initGraph, which then calls
 * drawGraph. drawGraph queues the base triangle A-B-C as one solid polyline. It then queues the
 * edges to D, dashed or solid depending on determinePoint and on which pair of base vertices spans
 * the widest angle at D. Each queued line gets a fresh entity id, and the shared mShapeOption
 * brush mode is put back after every dashed draw.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.PointF

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines.copySCPointWFToSCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

/**
 * ------>  x
 * |
 * |
 * |
 * |y
 * 角锥 Triangular Pyramid
 */
class SCShapeTrianglePyramid : SCShapeGeneric(){

    /**
     * Picks the vertex with the smallest y, which is the topmost on screen since y grows downward.
     * It then returns the centroid of the other three by subtracting that vertex from the
     * four-vertex sum.
     */
    override fun axisPoint(): SCPointWF {
        // The starting value is far below any on-screen vertex, so the first vertex always
        // replaces it. Every index 0..3 must exist, so initGraph has to run first.
        var topPoint = PointF(10000000f, 10000000f)
        for (i in 0.. 3) {
            val vertices = mArrayOfVertices[i]
            val currPoint = PointF(vertices.mCurrPoint.x, vertices.mCurrPoint.y)
            // The comparison is strict, so when two vertices share the smallest y, the first one
            // in list order counts as the top.
            if (currPoint.y < topPoint.y) {
                topPoint = PointF(currPoint.x, currPoint.y)
            }
        }

        // Example: with vertices (0,0), (3,6), (6,6) and (9,3), the top is (0,0). Then x = (18 -
        // 0) / 3 = 6 and y = (15 - 0) / 3 = 5.
        val A = mArrayOfVertices[0]
        val B = mArrayOfVertices[1]
        val C = mArrayOfVertices[2]
        val D = mArrayOfVertices[3]

        // Centroid of the base: the three vertices other than the top one
        val x = (A.mCurrPoint.x + B.mCurrPoint.x + C.mCurrPoint.x + D.mCurrPoint.x - topPoint.x)/3
        val y = (A.mCurrPoint.y + B.mCurrPoint.y + C.mCurrPoint.y + D.mCurrPoint.y - topPoint.y)/3

        return SCPointWF(x, y)
    }

    /**
     * Seeds exactly four vertices in the order A, B, C, D. Indices 0..3 in axisPoint and drawGraph
     * depend on this order.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        // A sits 100 above the visible centre. B, C and D sit below it, so A starts as the top
        // vertex for axisPoint.
        val A = SCVertex(SCPointWF((drawManager.mVisibleSize.width / 2).toFloat(), (drawManager.mVisibleSize.height / 2 - 100).toFloat()))
        mArrayOfVertices.add(A)

        val B =  SCVertex(SCPointWF((drawManager.mVisibleSize.width / 3).toFloat(), (drawManager.mVisibleSize.height / 2 + 100).toFloat()))
        mArrayOfVertices.add(B)

        val C = SCVertex(SCPointWF((drawManager.mVisibleSize.width / 2 + 100).toFloat(), (drawManager.mVisibleSize.height / 2 + 100).toFloat()))
        mArrayOfVertices.add(C)

        val D = SCVertex(SCPointWF((drawManager.mVisibleSize.width / 2 + 120).toFloat(), (drawManager.mVisibleSize.height / 2 + 50).toFloat()))
        mArrayOfVertices.add(D)

        // Positional state is refreshed only after all four vertices are added and before the
        // first draw. The draw passes sendData = true.
        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }

    /**
     * Queues two or three polylines after the base class draw. The base triangle is always solid.
     * The edges to D change style with the tests below.
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        // A is a var because the else branch rebinds it to another base vertex. Rebinding it
        // leaves mArrayOfVertices untouched.
        var A = mArrayOfVertices[0].mCurrPoint
        val B = mArrayOfVertices[1].mCurrPoint
        val C = mArrayOfVertices[2].mCurrPoint
        val D = mArrayOfVertices[3].mCurrPoint

        val lineWFs = mutableListOf<SCPointW>()
        // Repeating A as the last point closes the triangle A-B-C in one polyline.
        lineWFs.add(copySCPointWFToSCPointW(A.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
        lineWFs.add(copySCPointWFToSCPointW(B.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
        lineWFs.add(copySCPointWFToSCPointW(C.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
        lineWFs.add(copySCPointWFToSCPointW(A.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
        // Each queued line asks SCDataModelBean for a new entity id and tags it with the logged-in
        // user id.
        drawManager.queueDrawLine(
            lineWFs,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong())

        // When determinePoint(D, A, B, C) holds, D is joined to all three base vertices. They form
        // one polyline D-A-D-B-D-C-D, drawn dashed.
        if (determinePoint(D, A, B, C))
        {
            lineWFs.clear()
            lineWFs.add(copySCPointWFToSCPointW(D.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(A.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(D.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(B.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(D.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(C.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(D.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))


            // mShapeOption is shared by every draw of this shape. The mode is saved here and
            // restored after queueing, so later lines keep the user's chosen style.
            val solidDash = mShapeOption.mode
            mShapeOption.mode = SCBrushMode.MORE_DASH

            drawManager.queueDrawLine(
                lineWFs,
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4,
                drawManager.mMaterialID,
                drawManager.mPageNum,
                mShapeOption,
                true,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.getUserId().toLong())

            mShapeOption.mode = solidDash
        }
        else
        {
            val tempPoint = mutableListOf<SCPointWF>()
            // Each angle is taken at D between two base vertices. The pair with the widest angle
            // becomes the two visible outer edges.
            val angle1 = getAngleStartPoint(A, D, B)
            val angle2 = getAngleStartPoint(A, D, C)
            val angle3 = getAngleStartPoint(B, D, C)
            val maxAngle = maxOf(angle1, angle2, angle3)
            // The checks run in order, so on equal angles angle1 wins over angle2 and angle2 over
            // angle3. The base vertex left out is moved into A; in the last case it is already A.
            if (maxAngle == angle1){
                tempPoint.add(A)
                tempPoint.add(B)
                A = C
            }
            else if (maxAngle == angle2)
            {
                tempPoint.add(A)
                tempPoint.add(C)
                A = B
            }
            else
            {
                tempPoint.add(B)
                tempPoint.add(C)
            }

            // The result decides whether the inner edge from D to the leftover vertex is drawn
            // solid or dashed.
            val passeThrough = determinePoint(A, D, tempPoint.first(), tempPoint.last())

            lineWFs.clear()
            // The outer edges form the solid polyline first-D-last.
            lineWFs.add(copySCPointWFToSCPointW(tempPoint.first().newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(D.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(tempPoint.last().newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))

            drawManager.queueDrawLine(
                lineWFs,
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4,
                drawManager.mMaterialID,
                drawManager.mPageNum,
                mShapeOption,
                true,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.getUserId().toLong())

            lineWFs.clear()
            lineWFs.add(copySCPointWFToSCPointW(D.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))
            lineWFs.add(copySCPointWFToSCPointW(A.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)))

            val solidDash = mShapeOption.mode
            // The inner edge D-A is dashed only when passeThrough is false.
            if (!passeThrough){
                mShapeOption.mode = SCBrushMode.MORE_DASH
            }

            drawManager.queueDrawLine(
                lineWFs,
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4,
                drawManager.mMaterialID,
                drawManager.mPageNum,
                mShapeOption,
                true,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.getUserId().toLong())

            // Restores the saved mode even when it was not changed, leaving mShapeOption as it was
            // on entry.
            mShapeOption.mode = solidDash
        }
    }

    /**
     * Overrides the base class interval with a fixed value of 200 for this shape.
     */
    override fun dataSendingInterval(): Int {
        return 200
    }
}
