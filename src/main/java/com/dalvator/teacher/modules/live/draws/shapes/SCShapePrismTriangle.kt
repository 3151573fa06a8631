/*
 * Models a triangular prism on the drawing board from four editable vertices: A, B and C form the
 * front triangle, and A_two sets how far and in which direction that triangle is extruded.
 * calculatePoints builds B_two and C_two by moving B and C by the vector from A to A_two, and it
 * sets three side flags. calculateBoundingBox and drawGraph both call it first, so the derived
 * points and flags match the current vertices. initGraph places the vertices and draws them, and
 * adjustVertex moves them during a drag. drawGraph scales the six points and queues six line
 * segments, each with a solid or dashed stroke chosen from the flags.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapePrismTriangle : SCShapeGeneric {

    /**
     * Raw corner points, set only by calculatePoints; reading any of them before its first call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mPointA: SCPointWF
    lateinit var mPointB: SCPointWF
    lateinit var mPointA_two: SCPointWF
    lateinit var mPointB_two: SCPointWF
    lateinit var mPointC: SCPointWF
    lateinit var mPointC_two: SCPointWF

    /**
     * Zoom-adjusted copies of the six corners, set only inside drawGraph and used only for the
     * queued lines.
     */
    lateinit var mPointAScaled: SCPointWF
    lateinit var mPointBScaled: SCPointWF
    lateinit var mPointA_twoScaled: SCPointWF
    lateinit var mPointB_twoScaled: SCPointWF
    lateinit var mPointCScaled: SCPointWF
    lateinit var mPointC_twoScaled: SCPointWF

    /**
     * The three flags hold these defaults until calculatePoints runs and then decide which edges
     * are dashed; the defaults match the layout from initGraph.
     */
    var mPointCIsAboveAB = true
    var mPointCIsOverLeft = false
    var mPointCIsOverRight = false

    constructor() : super(2406)

    /**
     * Returns the centroid of A, B and C only, so A_two does not affect it; with fewer than four
     * vertices it returns the origin.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 4) {
            return SCPointWF(0.0f, 0.0f)
        }
        val aPoint = mArrayOfVertices[0]
        val ptA = aPoint.mCurrPoint
        val bPoint = mArrayOfVertices[1]
        val ptB = bPoint.mCurrPoint
        val cPoint = mArrayOfVertices[2]
        val ptC = cPoint.mCurrPoint
        var sum = ptA.x + ptB.x + ptC.x
        sum /= 3.0f
        var sum2 = ptA.y + ptB.y + ptC.y
        sum2 /= 3.0f
        return SCPointWF(sum, sum2)
    }

    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 4) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }
        // Refreshes the derived corners so the box covers all six prism corners, including the
        // back face.
        calculatePoints()
        val ar: ArrayList<SCPointWF> = arrayListOf()
        ar.add(mPointA)
        ar.add(mPointB)
        ar.add(mPointC)
        ar.add(mPointA_two)
        ar.add(mPointB_two)
        ar.add(mPointC_two)
        mBoundingBox = boundingRecForPoints(ar)
    }

    override fun initGraph(drawManager: SCDrawManager){
        super.initGraph(drawManager)

        // With a visible size of 1200x900 this gives A(600,600), B(800,600), C(700,520) and
        // A_two(600,360); calculatePoints then derives B_two(800,360) and C_two(700,280).
        var point = SCPointWF(
            drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height * 2 / 3f
        )
        val vertextA = SCVertex(point)
        mArrayOfVertices.add(vertextA)

        point = SCPointWF(
            drawManager.mVisibleSize.width * 2 / 3f,
            drawManager.mVisibleSize.height * 2 / 3f
        )
        val vertextB = SCVertex(point)
        mArrayOfVertices.add(vertextB)

        // The factor 1.1666667/2 puts C halfway between A (width/2) and B (2*width/3) in x, and 80
        // units above them.
        point = SCPointWF(
            drawManager.mVisibleSize.width * 1.1666667f / 2f,
            drawManager.mVisibleSize.height * 2 / 3f - 80
        )
        val vertextC = SCVertex(point)
        mArrayOfVertices.add(vertextC)

        // A_two lies directly above A, so the initial extrusion is straight up by 240.
        point = SCPointWF(
            drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height * 2 / 3f - 240
        )
        val vertextA_two = SCVertex(point)
        mArrayOfVertices.add(vertextA_two)

        // Vertices must all be added before this and drawGraph, since both rely on four vertices
        // being present.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    /**
     * Offsets are always applied to each vertex's mOriginalPoint rather than its current point, so
     * each call sets the position for the whole drag instead of adding to it.
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float){
        if (mArrayOfVertices.size < 4) {
            return
        }
        // Stops when the focused index is past the end of the vertex list.
        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Dragging A also moves A_two by the same offset, which keeps the extrusion vector A to
        // A_two unchanged while B and C stay in place.
        if (mIndexOfFocusedVertex == 0) { // A
            var aPoint = mArrayOfVertices[0]
            aPoint.mCurrPoint.x = aPoint.mOriginalPoint.x + xOffset
            aPoint.mCurrPoint.y = aPoint.mOriginalPoint.y + yOffset

            aPoint = mArrayOfVertices[3]
            aPoint.mCurrPoint.x = aPoint.mOriginalPoint.x + xOffset
            aPoint.mCurrPoint.y = aPoint.mOriginalPoint.y + yOffset
        }

        if (mIndexOfFocusedVertex == 1 || mIndexOfFocusedVertex == 2) {
            val aPoint = mArrayOfVertices[mIndexOfFocusedVertex]
            aPoint.mCurrPoint.x = aPoint.mOriginalPoint.x + xOffset
            aPoint.mCurrPoint.y = aPoint.mOriginalPoint.y + yOffset
        }

        // A_two can only slide along the shape's own vertical axis: xOffset is ignored and only
        // yOffset is applied after undoing the rotation.
        if (mIndexOfFocusedVertex == 3) { // A_two
            val aPoint = mArrayOfVertices[0]
            // Both originals are mapped with -mRotationAngle around the centroid so the y
            // comparison below works in the unrotated frame.
            val ptMappedA = newPointAfterRotation(aPoint.mOriginalPoint, axisPoint(), -mRotationAngle)
            val bPoint = mArrayOfVertices[3]
            var ptMappedB = newPointAfterRotation(bPoint.mOriginalPoint, axisPoint(), -mRotationAngle)
            ptMappedB.y += yOffset
            // Keeps A_two at least 40 above A in that frame, for example A.y 600, A_two.y 360 and
            // yOffset 300 gives 660, which is clamped to 560.
            if (ptMappedB.y > ptMappedA.y - 40.0f) {
                ptMappedB.y = ptMappedA.y - 40.0f
            }
            // Maps the constrained point back with +mRotationAngle and replaces A_two's current
            // point with it.
            ptMappedB = newPointAfterRotation(ptMappedB, axisPoint(), mRotationAngle)
            bPoint.mCurrPoint = ptMappedB
        }
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean){
        // The superclass is called before the size guard, so its part of the draw runs even when
        // the prism has fewer than four vertices.
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 4) {
            return
        }

        calculatePoints()
        // Each corner is offset by the horizontal zoom offset only and scaled by the inverse of
        // mZoomScale.
        mPointAScaled = mPointA.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0.0f,
            1.0f / drawManager.mZoomScale
        )
        mPointBScaled = mPointB.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0.0f,
            1.0f / drawManager.mZoomScale
        )
        mPointCScaled = mPointC.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0.0f,
            1.0f / drawManager.mZoomScale
        )
        mPointA_twoScaled = mPointA_two.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0.0f,
            1.0f / drawManager.mZoomScale
        )
        mPointB_twoScaled = mPointB_two.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0.0f,
            1.0f / drawManager.mZoomScale
        )
        mPointC_twoScaled = mPointC_two.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0.0f,
            1.0f / drawManager.mZoomScale
        )

        // Same options as the shape but in MORE_DASH mode, used for edges drawn as hidden.
        val dashAuxiliaryStroke = SCBrushOpt(
            mShapeOption.mode,
            mShapeOption.color,
            mShapeOption.width,
            mShapeOption.penWidth
        )
        dashAuxiliaryStroke.mode = SCBrushMode.MORE_DASH

        // One list is reused for all six lines and cleared after each queueDrawLine call.
        val ptAry: ArrayList<SCPointWF> = arrayListOf()

        // pt0 pt1 pt1two pt0two pt0
        ptAry.add(mPointAScaled)
        ptAry.add(mPointBScaled)
        ptAry.add(mPointB_twoScaled)
        ptAry.add(mPointA_twoScaled)
        ptAry.add(mPointAScaled)
        val normalizedPtAry = SCDrawingDefines.normalizedPointArray(ptAry)
        // Each queued line takes its own entity ID from getNextEntityID, so one redraw uses six
        // IDs.
        drawManager.queueDrawLine(
            normalizedPtAry,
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
        ptAry.clear()


        // pt2 pt2two
        ptAry.add(mPointCScaled)
        ptAry.add(mPointC_twoScaled)
        val normalizedN = SCDrawingDefines.normalizedPointArray(ptAry)
        // The edge joining C to C_two is solid when C lies past either side edge (A to A_two or B
        // to B_two), and dashed otherwise.
        drawManager.queueDrawLine(
            normalizedN,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if (mPointCIsOverLeft || mPointCIsOverRight) mShapeOption else dashAuxiliaryStroke,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        ptAry.clear()


        // pt0 pt2
        ptAry.add(mPointAScaled)
        ptAry.add(mPointCScaled)
        // With the initGraph layout C is above AB and over neither side, so this edge and B to C
        // are dashed.
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(ptAry),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if (mPointCIsAboveAB && !mPointCIsOverLeft) dashAuxiliaryStroke else mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        ptAry.clear()


        // pt1 pt2
        ptAry.add(mPointBScaled)
        ptAry.add(mPointCScaled)
        // Mirrors the A to C rule, using the right-side flag instead of the left.
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(ptAry),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if (mPointCIsAboveAB && !mPointCIsOverRight) dashAuxiliaryStroke else mShapeOption,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        ptAry.clear()


        // pt0two pt2two
        ptAry.add(mPointA_twoScaled)
        ptAry.add(mPointC_twoScaled)
        // The back triangle edge from A_two is solid whenever C is above AB or over the left side;
        // in the initGraph layout both this edge and the next are solid.
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(ptAry),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if (mPointCIsAboveAB || mPointCIsOverLeft) mShapeOption else dashAuxiliaryStroke,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        ptAry.clear()


        // pt1two pt2two
        ptAry.add(mPointB_twoScaled)
        ptAry.add(mPointC_twoScaled)
        // Mirrors the rule above, using the right-side flag.
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(ptAry),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if (mPointCIsAboveAB || mPointCIsOverRight) mShapeOption else dashAuxiliaryStroke,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        ptAry.clear()
    }

    /**
     * Reads vertices 0 to 3 without a size check, so callers must first make sure there are four
     * vertices, as every caller shown here does.
     */
    private fun calculatePoints() {
        mPointA = mArrayOfVertices[0].mCurrPoint
        mPointB = mArrayOfVertices[1].mCurrPoint
        mPointC = mArrayOfVertices[2].mCurrPoint
        mPointA_two = mArrayOfVertices[3].mCurrPoint
        // Gives a parallelogram A, B, B_two, A_two; for example A(600,600), B(800,600) and
        // A_two(600,360) give B_two(800,360).
        mPointB_two = SCPointWF(
            mPointA_two.x + mPointB.x - mPointA.x,
            mPointA_two.y + mPointB.y - mPointA.y
        )
        // The over-left flag is true when C and B lie on opposite sides of line A to A_two; the
        // over-right flag is true when C and A lie on opposite sides of line B to B_two.
        mPointC_two = SCPointWF(
            mPointA_two.x + mPointC.x - mPointA.x,
            mPointA_two.y + mPointC.y - mPointA.y
        )
        // whether pt2 lies on the same side of pt0-pt1 as pt0two
        mPointCIsAboveAB = checkPointInSameSide(
            mPointC, mPointA_two,
            mPointA, mPointB
        )
        // if pt2 is over left
        mPointCIsOverLeft = !checkPointInSameSide(
            mPointC, mPointB, mPointA,
            mPointA_two
        )
        // if pt2 is over right
        mPointCIsOverRight = !checkPointInSameSide(
            mPointC, mPointA, mPointB,
            mPointB_two
        )
    }
}
