/*
 * Draws an arrow on a live drawing page. Two vertices define the shaft, and the shape type decides
 * which ends get a triangular head: 1000 the start, 1001 the end, 1004 both, 1002 the start and
 * 1003 the end, with the last two laid out vertically. initGraph places the two vertices relative
 * to the draw manager's visible size, refreshes positional state and then draws once with sendData
 * true. Each drawGraph call lets the base class draw first. It then queues the shaft and each head
 * as separate strokes, each carrying a fresh entity ID and the logged-in user's ID. axisPoint
 * reads the same vertex list to report the shaft midpoint.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.PI
import kotlin.math.atan2

/**
 * The geometry lives in the inherited mArrayOfVertices. Index 0 is the start of the shaft and
 * index 1 is the end, and every head point below is measured from one of those two.
 */
class SCShapeArrow(shapeType: Int) : SCShapeGeneric(shapeType) {

    /**
     * Base head size: each head point sits mMultiPadding * 1.5 = 6 units from its tip on each axis
     * before rotation. The 6 is added to points that have already gone through newPointOffsetBy
     * and is not multiplied by kZ.
     */
    private val mMultiPadding = 4

    /**
     * Returns the midpoint of the current positions of the first two vertices. For start (100, 50)
     * and end (200, 50) it gives (150, 50). With fewer than two vertices, as before initGraph adds
     * them, it returns (0, 0).
     */
    override fun axisPoint(): SCPointWF {
        return when {
            mArrayOfVertices.size < 2 -> SCPointWF(0f, 0f)
            else -> SCPointWF(
                (mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x) / 2f,
                (mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y) / 2f
            )
        }
    }

    /**
     * Seeds the shaft from the visible size and then renders it. On an 800x600 visible area a
     * horizontal type gets start (200, 150) and end (400, 150), and a vertical type gets start
     * (400, 150) and end (400, 300). A type outside 1000 to 1004 adds no vertices here.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // Types 1000, 1001 and 1004 start horizontal, 1002 and 1003 start vertical
        when(mShapeType) {
            1000,
            1001,
            1004 ->
            {
                val startPoint = SCPointWF(
                    drawManager.mVisibleSize.width / 4f,
                    drawManager.mVisibleSize.height / 4f
                )
                mArrayOfVertices.add(SCVertex(startPoint))
                val endPoint = SCPointWF(
                    drawManager.mVisibleSize.width * 2 / 4f,
                    drawManager.mVisibleSize.height / 4f
                )
                mArrayOfVertices.add(SCVertex(endPoint))
            }
            1002,
            1003 ->
            {
                val startPoint = SCPointWF(
                    drawManager.mVisibleSize.width / 2f,
                    drawManager.mVisibleSize.height / 4f
                )
                mArrayOfVertices.add(SCVertex(startPoint))
                val endPoint = SCPointWF(
                    drawManager.mVisibleSize.width / 2f,
                    drawManager.mVisibleSize.height * 2 / 4f
                )
                mArrayOfVertices.add(SCVertex(endPoint))
            }
        }

        // Called after both vertices are added and before drawGraph, so any positional state the
        // base class derives from the vertices is computed from this pair.
        recalculatePositionalVariables()

        // Draws straight away with sendData true, so every stroke of the new arrow is queued with
        // sending enabled, and with removeSupplementViews false.
        drawGraph(drawManager, sendData = true, removeSupplementViews = false)
    }

    /**
     * Renders the shaft and then zero, one or two heads chosen by mShapeType. Each queued stroke
     * takes its own ID from SCDataModelBean.getNextEntityID, so one redraw produces several
     * entities. sendData is forwarded unchanged to every queueDrawLine call.
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        // Stops after the base draw when there are no vertices, for example for a type initGraph
        // does not handle, so nothing below reads index 0 or 1.
        if (mArrayOfVertices.isEmpty()) {
            return
        }

        // Inverse of the current zoom; at mZoomScale 2 it is 0.5. It is passed to newPointOffsetBy
        // together with the horizontal zoomed offset and a zero vertical offset.
        val kZ = 1f / drawManager.mZoomScale
        val startPoint = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            kZ
        )
        val endPoint = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            kZ
        )

        // One list is reused for every stroke, holding the float points converted to SCPointW by
        // copySCPointWFToSCPointW.
        val drawPathPoints = arrayListOf<SCPointW>()
        drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))
        drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))

        // Queues the shaft as an open two-point line. The size and offset arguments are the
        // visible width, height and top offset each multiplied by 4. Every call in this method
        // repeats the same values, so changing them means changing all of them.
        drawManager.queueDrawLine(
            drawPathPoints,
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
            LoginManager.getUserId().toLong()
        )

        // Emptied so that the head strokes below do not also contain the shaft's two points.
        drawPathPoints.clear()

        // Arrow heads: two points around the tip, rotated to the line's direction
        when (mShapeType) {
            // Head at the start only.
            1000 -> {

                // atan2(-1.0, 0.0) is -PI/2, so subtracting it and then PI/2 leaves exactly the
                // shaft direction atan2(dy, dx). For the initial horizontal layout dy is 0 and dx
                // is positive, which gives 0.
                val angle =
                    atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x) - atan2(
                        -1.0,
                        0.0
                    ) - PI / 2
                // Before rotation the two base points sit 6 units to the +x side of the start, one
                // 6 above it and one 6 below. That puts them toward the end of a shaft running
                // along +x, and both are then rotated about startPoint by angle.
                val bottom1 =
                    SCPointWF(
                        startPoint.x + mMultiPadding * 1.5f,
                        startPoint.y - mMultiPadding * 1.5f
                    )
                val bottom2 =
                    SCPointWF(
                        startPoint.x + mMultiPadding * 1.5f,
                        startPoint.y + mMultiPadding * 1.5f
                    )

                val newLeft =
                    SCShapeGeneric.newPointAfterRotation(
                        bottom1,
                        startPoint,
                        angle.toFloat()
                    )
                val newRight =
                    SCShapeGeneric.newPointAfterRotation(
                        bottom2,
                        startPoint,
                        angle.toFloat()
                    )

                // The path runs start, left, right, start; repeating the first point closes the
                // outline into a triangle.
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newLeft))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newRight))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))

                // Queued as a stroke of its own with a new entity ID. Unlike the shaft call, it
                // passes a trailing 1.
                drawManager.queueDrawLine(
                    drawPathPoints,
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
                    LoginManager.getUserId().toLong(),
                    1
                )

                // Cleared so that a later stroke in the same redraw would not start with these
                // four points.
                drawPathPoints.clear()
            }
            // Head at the end only, using the same angle formula as 1000.
            1001 -> {

                val angle =
                    atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x) - atan2(
                        -1.0,
                        0.0
                    ) - PI / 2

                // The base points sit 6 units to the -x side of the tip, back toward the start of
                // a shaft running along +x, and are rotated about endPoint.
                val top1 =
                    SCPointWF(
                        endPoint.x - mMultiPadding * 1.5f,
                        endPoint.y - mMultiPadding * 1.5f
                    )
                val top2 =
                    SCPointWF(
                        endPoint.x - mMultiPadding * 1.5f,
                        endPoint.y + mMultiPadding * 1.5f
                    )

                val newLeft =
                    SCShapeGeneric.newPointAfterRotation(
                        top1,
                        endPoint,
                        angle.toFloat()
                    )
                val newRight =
                    SCShapeGeneric.newPointAfterRotation(
                        top2,
                        endPoint,
                        angle.toFloat()
                    )

                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newLeft))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newRight))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))

                // Queued like the 1000 head, with a fresh entity ID and the trailing 1.
                drawManager.queueDrawLine(
                    drawPathPoints,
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
                    LoginManager.getUserId().toLong(),
                    1
                )

                drawPathPoints.clear()
            }
            // Heads at both ends, sharing one angle. The start head is queued and the list cleared
            // before the end head is built, so the two heads become separate strokes.
            1004 ->
            {
                val angle =
                    atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x) - atan2(
                        -1.0,
                        0.0
                    ) - PI / 2

                // The start-head base points are the same as in 1000: 6 units toward the end along
                // +x, with one 6 to each side.
                val bottom1 =
                    SCPointWF(startPoint.x + mMultiPadding * 1.5f, startPoint.y - mMultiPadding * 1.5f)
                val bottom2 =
                    SCPointWF(startPoint.x + mMultiPadding * 1.5f, startPoint.y + mMultiPadding * 1.5f)

                val startLeft =
                    SCShapeGeneric.newPointAfterRotation(
                        bottom1,
                        startPoint,
                        angle.toFloat()
                    )
                val startRight =
                    SCShapeGeneric.newPointAfterRotation(
                        bottom2,
                        startPoint,
                        angle.toFloat()
                    )

                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startLeft))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startRight))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))

                drawManager.queueDrawLine(
                    drawPathPoints,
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
                    LoginManager.getUserId().toLong(),
                    1
                )

                // Emptied so that the end head's path starts fresh instead of being appended to
                // the start head's four points.
                drawPathPoints.clear()

                // The end-head base points are the same as in 1001: 6 units back along -x from the
                // tip, with one 6 to each side.
                val top1 =
                    SCPointWF(endPoint.x - mMultiPadding * 1.5f, endPoint.y - mMultiPadding * 1.5f)
                val top2 =
                    SCPointWF(endPoint.x - mMultiPadding * 1.5f, endPoint.y + mMultiPadding * 1.5f)

                val newLeft =
                    SCShapeGeneric.newPointAfterRotation(
                        top1,
                        endPoint,
                        angle.toFloat()
                    )
                val newRight =
                    SCShapeGeneric.newPointAfterRotation(
                        top2,
                        endPoint,
                        angle.toFloat()
                    )

                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newLeft))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newRight))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))

                drawManager.queueDrawLine(
                    drawPathPoints,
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
                    LoginManager.getUserId().toLong(),
                    1
                )

                drawPathPoints.clear()
            }
            // Head at the start, for the type that is laid out vertically.
            1002 -> {
                // Here the result is atan2(dy, dx) + PI/2 - PI = atan2(dy, dx) - PI/2. In the
                // initial layout dx is 0 and dy is positive (the end is below the start), so atan2
                // gives PI/2 and the angle is 0. The base offsets are therefore written for a
                // shaft running along +y.
                val angle =
                    (atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x) - atan2(
                        -1.0,
                        0.0
                    ) - PI).toFloat()
                // The base points sit 6 units on the +y side of the start, toward the end of a
                // downward shaft, with one 6 to the left and one 6 to the right.
                val bottom1 =
                    SCPointWF(
                        startPoint.x + mMultiPadding * 1.5f,
                        startPoint.y + mMultiPadding * 1.5f
                    )
                val bottom2 =
                    SCPointWF(
                        startPoint.x - mMultiPadding * 1.5f,
                        startPoint.y + mMultiPadding * 1.5f
                    )
                val newLeft = SCShapeGeneric.newPointAfterRotation(
                    bottom1,
                    startPoint,
                    angle
                )
                val newRight = SCShapeGeneric.newPointAfterRotation(
                    bottom2,
                    startPoint,
                    angle
                )
                // This is the closed triangle again: tip, both rotated points, tip.
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newLeft))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newRight))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(startPoint))

                drawManager.queueDrawLine(
                    drawPathPoints,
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
                    LoginManager.getUserId().toLong(),
                    1
                )

                drawPathPoints.clear()
            }
            // Head at the end for the vertical type, using the same angle formula as 1002.
            1003-> {
                val angle =
                    (atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x) - atan2(
                        -1.0,
                        0.0
                    ) - PI).toFloat()
                // The base points sit 6 units on the -y side of the tip, back toward the start of
                // a downward shaft, with one 6 to each side.
                val top1 =
                    SCPointWF(
                        endPoint.x + mMultiPadding * 1.5f,
                        endPoint.y - mMultiPadding * 1.5f
                    )
                val top2 =
                    SCPointWF(
                        endPoint.x - mMultiPadding * 1.5f,
                        endPoint.y - mMultiPadding * 1.5f
                    )
                val newLeft =
                    SCShapeGeneric.newPointAfterRotation(
                        top1,
                        endPoint,
                        angle
                    )
                val newRight =
                    SCShapeGeneric.newPointAfterRotation(
                        top2,
                        endPoint,
                        angle
                    )
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newLeft))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(newRight))
                drawPathPoints.add(SCDrawingDefines.copySCPointWFToSCPointW(endPoint))

                // Queued as a separate stroke with a fresh entity ID and the trailing 1. The list
                // is then cleared, as after every other stroke.
                drawManager.queueDrawLine(
                    drawPathPoints,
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
                    LoginManager.getUserId().toLong(),
                    1
                )

                drawPathPoints.clear()
            }
        }
    }
}
