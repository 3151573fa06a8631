/*
 * Models a cube as a front rectangle plus a shifted back rectangle joined at the corners, all
 * built from three stored vertices: two opposite front corners and the back face's top-left
 * corner. calculateTopDownRightLeft undoes the shape rotation about the midpoint of the two front
 * corners, builds the eight corners axis-aligned, records the back-face shift in mOffsetX and
 * mOffsetY, and rotates the corners back. calculateBoundingBox and drawGraph both call it before
 * reading the corner fields. adjustVertex moves the back corner or the second front corner so that
 * the back corner stays half the front diagonal away from the first corner. drawGraph queues the
 * twelve edges as nine lines and uses a dashed copy of the brush for the edges that the offset
 * signs mark as hidden.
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
import kotlin.math.max
import kotlin.math.min

class SCShapeCube : SCShapeGeneric(
    SCShapeAbstract.kShapeCube
) {

    /**
     * Eight corner points, each recomputed by calculateTopDownRightLeft; until that runs with at
     * least three vertices they are unset and reading them throws. The _two corners belong to the
     * back face.
     */
    lateinit var mDownLeft: SCPointWF
    lateinit var mDownRight: SCPointWF
    lateinit var mTopLeft: SCPointWF
    lateinit var mTopRight: SCPointWF
    lateinit var mDownLeft_two: SCPointWF
    lateinit var mDownRight_two: SCPointWF
    lateinit var mTopLeft_two: SCPointWF
    lateinit var mTopRight_two: SCPointWF

    /**
     * Display copies of the eight corners, rebuilt on every drawGraph call and read only there.
     */
    lateinit var mDownLeftScaled: SCPointWF
    lateinit var mDownRightScaled: SCPointWF
    lateinit var mTopLeftScaled: SCPointWF
    lateinit var mTopRightScaled: SCPointWF
    lateinit var mDownLeft_twoScaled: SCPointWF
    lateinit var mDownRight_twoScaled: SCPointWF
    lateinit var mTopLeft_twoScaled: SCPointWF
    lateinit var mTopRight_twoScaled: SCPointWF

    /**
     * Shift of the back face from the front face's top-left in the unrotated frame; its signs
     * choose which edges drawGraph dashes, and 0 on both axes leaves every edge solid.
     */
    var mOffsetX: Float = 0F
    var mOffsetY: Float = 0F

    /**
     * The rotation axis is the midpoint of the two front-face vertices, e.g. (100,50) and
     * (300,250) give (200,150); with fewer than three vertices it falls back to the origin.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0.0f, 0.0f)
        }

        val pointA = mArrayOfVertices[0].mCurrPoint
        val pointB = mArrayOfVertices[1].mCurrPoint

        return SCPointWF((pointA.x.plus(pointB.x))/2,(pointA.y.plus(pointB.y))/2)
    }

    /**
     * Boxes all eight corners, back face included, so a back face pushed past the front still lies
     * inside; an incomplete shape gets an empty box.
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 3) {
            mBoundingBox = Rect(0,0,0,0)
            return
        }

        // Must run first: it fills the lateinit corners read below.
        calculateTopDownRightLeft()
        val aryPoints = ArrayList<SCPointWF>()
        aryPoints.add(mTopLeft)
        aryPoints.add(mTopRight)
        aryPoints.add(mDownRight)
        aryPoints.add(mDownLeft)
        aryPoints.add(mTopLeft_two)
        aryPoints.add(mTopRight_two)
        aryPoints.add(mDownRight_two)
        aryPoints.add(mDownLeft_two)
        val rect = boundingRecForPoints(aryPoints)

        mBoundingBox = rect
    }

    /**
     * Places a default cube around the centre of the visible area, in the vertex order every other
     * method indexes: 0 and 1 are opposite front corners, and 2 is the back top-left.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        /** first corner of the front face */
        var p = SCPointWF((drawManager.mVisibleSize.width  / 2f), (drawManager.mVisibleSize.height / 2f) - 50)
        var vertice = SCVertex(p, false)
        mArrayOfVertices.add(vertice)

        /** opposite corner of the front face */
        p = SCPointWF((drawManager.mVisibleSize.width  / 2f) + 200, (drawManager.mVisibleSize.height / 2f) + 150)
        vertice = SCVertex(p)
        mArrayOfVertices.add(vertice)

        /** top-left corner of the back face */
        p = SCPointWF((drawManager.mVisibleSize.width  / 2f) + 123, (drawManager.mVisibleSize.height / 2f) - 118)
        // With the centre at (cx,cy) the defaults are (cx,cy-50), (cx+200,cy+150) and
        // (cx+123,cy-118), so the back face starts 123 to the right of and 68 above the front's
        // top-left.
        vertice = SCVertex(p)
        mArrayOfVertices.add(vertice)

        // Inherited positional state is refreshed before the first draw, which passes sendData as
        // true.
        recalculatePositionalVariables()
        drawGraph(drawManager, true,false)
    }

    /**
     * Applies a drag of (xOffset, yOffset), added to the focused vertex's original point; an
     * incomplete shape or an out-of-range index is ignored.
     */
    override fun adjustVertex(xOffset: Float, yOffset: Float) {

        if (mArrayOfVertices.size < 3) {
            return
        }

        if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
            return
        }

        // Dragging the first front corner has no effect; it only moves with the whole shape.
        if (mIndexOfFocusedVertex == 0) { return }

        // change topLeft_two
        if (mIndexOfFocusedVertex == 2) {
            // Vertex 2 follows the drag, and then vertex 1 slides along the ray from vertex 0 so
            // the front diagonal becomes twice the new back-corner distance. E.g. with vertex 0 at
            // (0,0), vertex 1 at (300,400) (500 away) and vertex 2 dragged to 60 from vertex 0,
            // vertex 1 becomes (72,96), 120 away.
            val vertexTopLeft_two = mArrayOfVertices[2]
            vertexTopLeft_two.mCurrPoint.x = vertexTopLeft_two.mOriginalPoint.x + xOffset
            vertexTopLeft_two.mCurrPoint.y = vertexTopLeft_two.mOriginalPoint.y + yOffset
            val vertexTopLeft = mArrayOfVertices[0]
            val vertexTopRight = mArrayOfVertices[1]
            val applyDistance = SCDrawingDefines.distanceBetween(vertexTopLeft_two.mCurrPoint, vertexTopLeft.mCurrPoint)


            /** topright，以topleft为圆心、两倍applydistance为半径，以topleft为原点*/
            val radiusTopRight = SCDrawingDefines.distanceBetween(vertexTopRight.mCurrPoint, vertexTopLeft.mCurrPoint)
            // When vertices 0 and 1 coincide there is no direction to scale along, so vertex 1
            // stays put while vertex 2 keeps its new position.
            if(radiusTopRight < 0.5) {return}//防止出现除数为0的异常情况
            val pTopRightR = SCPointWF(
                vertexTopLeft.mCurrPoint.x + ((vertexTopRight.mCurrPoint.x - vertexTopLeft.mCurrPoint.x) * applyDistance * 2) / radiusTopRight,
                vertexTopLeft.mCurrPoint.y + ((vertexTopRight.mCurrPoint.y - vertexTopLeft.mCurrPoint.y) * applyDistance * 2) / radiusTopRight  )

            vertexTopRight.mCurrPoint.x = pTopRightR.x
            vertexTopRight.mCurrPoint.y = pTopRightR.y
        }
        else
        {
            // Any other focused index lands here. Vertex 1 keeps its direction from the midpoint
            // of the front corners and takes only the drag target's distance from that midpoint;
            // then vertex 2 is rescaled from vertex 0.
            val vertexTopLeft = mArrayOfVertices[0]
            val vertexTopRight = mArrayOfVertices[1]


            /** 需要move topright topleft_two*/
            val pAxis = SCPointWF((vertexTopLeft.mCurrPoint.x + vertexTopRight.mCurrPoint.x)/2,(vertexTopLeft.mCurrPoint.y + vertexTopRight.mCurrPoint.y)/2)
            // The drag target is vertex 1's original point plus the offset, while the axis is
            // taken from the current points.
            val pOffset = SCPointWF(vertexTopRight.mOriginalPoint.x + xOffset, vertexTopRight.mOriginalPoint.y + yOffset)
            val radiusOffset = SCDrawingDefines.distanceBetween(pAxis, pOffset)

            val radius = SCDrawingDefines.distanceBetween(pAxis, vertexTopRight.mCurrPoint)
            val distanceTopLeft_Offset = SCDrawingDefines.distanceBetween(pOffset, vertexTopRight.mCurrPoint)

            // A target farther than SHAPE_MAX_ONE_MOVE_DIST from vertex 1's current spot is
            // dropped, so one call cannot make the shape jump.
            if( distanceTopLeft_Offset > SHAPE_MAX_ONE_MOVE_DIST ) {return}

            if(radius < 0.5 || radiusOffset < 0.5){return}//轴心点到topright的距离不可能为0（防止出现除数为0的异常情况），如果为0，应该不能移动



            /** topRight以轴心点为圆心，半径为轴心点到拖动位置的距离*/
            val pTopRightR = SCPointWF(
                pAxis.x + ((vertexTopRight.mCurrPoint.x - pAxis.x ) * radiusOffset ) / radius,
                pAxis.y + ((vertexTopRight.mCurrPoint.y - pAxis.y) * radiusOffset) / radius  )
            // E.g. with the axis at (0,0), vertex 1 at (100,0) and the target at (0,150), the
            // radius grows from 100 to 150 and vertex 1 moves to (150,0), not toward the target.
            // Vertex 0 stays fixed, so the axis itself shifts.
            vertexTopRight.mCurrPoint.x = pTopRightR.x
            vertexTopRight.mCurrPoint.y = pTopRightR.y

            /** topleft_two，以topleft为圆心，半径为topleft到topright距离的一半*/
            val vertexTopLeft_two = mArrayOfVertices[2]
            // Vertex 2 is then set half the new front diagonal away from vertex 0, keeping its
            // current direction; e.g. a diagonal of 300 and vertex 2 at (0,-40) from vertex 0 puts
            // it at (0,-150) from vertex 0.
            var radiusTopLeft2 = SCDrawingDefines.distanceBetween(vertexTopLeft_two.mCurrPoint, vertexTopLeft.mCurrPoint)
            val radiusTopRight2 = SCDrawingDefines.distanceBetween(vertexTopRight.mCurrPoint, vertexTopLeft.mCurrPoint)
            // Substituting 1 keeps the division finite; if vertex 2 sits exactly on vertex 0, its
            // direction vector is zero and it does not move.
            if( radiusTopLeft2 < 0.5) {radiusTopLeft2 = 1F}//防止出现除数为0的异常情况


            val pTopleft2R = SCPointWF(
                (vertexTopLeft.mCurrPoint.x +((vertexTopLeft_two.mCurrPoint.x - vertexTopLeft.mCurrPoint.x) * radiusTopRight2 *0.5)  / radiusTopLeft2).toFloat(),
                (vertexTopLeft.mCurrPoint.y +((vertexTopLeft_two.mCurrPoint.y - vertexTopLeft.mCurrPoint.y) * radiusTopRight2 *0.5) / radiusTopLeft2).toFloat() )
            vertexTopLeft_two.mCurrPoint.x = pTopleft2R.x
            vertexTopLeft_two.mCurrPoint.y = pTopleft2R.y
        }
    }

    override fun dataSendingInterval(): Int{
        return 500
    }

    /**
     * Draws through the superclass first, then queues the cube's edges on drawManager; with fewer
     * than three vertices only the superclass drawing happens.
     */
    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    )  {
        super.drawGraph(drawManager, sendData,removeSupplementViews)


        if (mArrayOfVertices.size < 3) {
            return
        }

        // Fills the corner fields and mOffsetX/mOffsetY that the dashed-edge choices below depend
        // on.
        calculateTopDownRightLeft()
        /// Adjust the points according to the zoomed offset.
        val left = drawManager.mZoomedOffsetX
        // Each corner goes through newPointOffsetBy with the zoom offset on X only and the inverse
        // zoom scale, giving the points handed to queueDrawLine.
        mTopLeftScaled = mTopLeft.newPointOffsetBy(left, 0.0f, 1.0f / drawManager.mZoomScale)
        mTopRightScaled = mTopRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)
        mDownRightScaled = mDownRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)
        mDownLeftScaled = mDownLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)
        mTopLeft_twoScaled = mTopLeft_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)
        mTopRight_twoScaled = mTopRight_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)
        mDownRight_twoScaled = mDownRight_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)
        mDownLeft_twoScaled = mDownLeft_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0.0f, 1.0f / drawManager.mZoomScale)

        // A copy of the shape's brush switched to MORE_DASH is used for hidden edges, so
        // mShapeOption keeps its own mode.
        val opt = SCBrushOpt(mShapeOption.mode, mShapeOption.color,
            mShapeOption.width, mShapeOption.penWidth)
        opt.mode = SCBrushMode.MORE_DASH

        val aryPoints = ArrayList<SCPointWF>()
        // The front face goes out as one closed polyline, with the fifth point repeating the
        // first, and it is always drawn solid.
        aryPoints.add(mTopLeftScaled)
        aryPoints.add(mTopRightScaled)
        aryPoints.add(mDownRightScaled)
        aryPoints.add(mDownLeftScaled)
        aryPoints.add(mTopLeftScaled)//left top
        // Each queueDrawLine call takes a fresh entity ID, so the nine lines queued here are
        // separate entities, all tagged with the current user's ID; the visible size and top
        // offset are passed multiplied by 4.
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()
        // Back top edge: dashed when mOffsetY > 0, i.e. when the back face lies lower than the
        // front.
        aryPoints.add(mTopLeft_twoScaled)
        aryPoints.add(mTopRight_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if(mOffsetY > 0) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()
        // Back right edge: dashed when mOffsetX < 0, i.e. when the back face lies to the left.
        aryPoints.add(mTopRight_twoScaled)
        aryPoints.add(mDownRight_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if(mOffsetX < 0) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()
        // Back bottom edge: dashed when the back face lies higher than the front.
        aryPoints.add(mDownRight_twoScaled)
        aryPoints.add(mDownLeft_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if(mOffsetY < 0) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()
        // Back left edge: dashed when the back face lies to the right.
        aryPoints.add(mDownLeft_twoScaled)
        aryPoints.add(mTopLeft_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if(mOffsetX > 0) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()
        // Each connecting edge is dashed only when both offset signs point the matching way, so a
        // zero offset on either axis keeps all four solid. With the default offset (123,-68), only
        // the down-left connector is dashed, next to the dashed back bottom and back left edges.
        aryPoints.add(mTopLeftScaled)
        aryPoints.add(mTopLeft_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if((mOffsetY > 0) &&(mOffsetX > 0)) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()

        aryPoints.add(mTopRightScaled)
        aryPoints.add(mTopRight_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if((mOffsetY > 0) &&(mOffsetX < 0)) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()

        aryPoints.add(mDownRightScaled)
        aryPoints.add(mDownRight_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if((mOffsetY < 0) &&(mOffsetX < 0)) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()

        aryPoints.add(mDownLeftScaled)
        aryPoints.add(mDownLeft_twoScaled)
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(aryPoints),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            if((mOffsetY < 0) &&(mOffsetX > 0)) opt else mShapeOption,
            true, sendData, SCDataModelBean.getNextEntityID(true),
            LoginManager.getUserId().toLong()
        )
        aryPoints.clear()
    }

    ////////////////////////////////////////////////
    //Help functions.
    private fun calculateTopDownRightLeft(){
        // Undoes mRotationAngle about the axis, builds the corners axis-aligned, and then
        // re-rotates them, so the front face stays a rectangle in the shape's own frame. With
        // fewer than three vertices it returns early and leaves the previous corner values.
        if (mArrayOfVertices.size < 3) { return }

        //拖动过程中的点不变，计算完成四个角的点，再旋转固定
        val leftV = mArrayOfVertices[0]

        val pleft = newPointAfterRotation(leftV.mCurrPoint, axisPoint(), -mRotationAngle)

        val rightV = mArrayOfVertices[1]

        val pright = newPointAfterRotation(rightV.mCurrPoint, axisPoint(), -mRotationAngle)

        val leftV_two = mArrayOfVertices[2]

        val pleft_two = newPointAfterRotation(leftV_two.mCurrPoint, axisPoint(), -mRotationAngle)

        //计算最新的Top和Down，到时重新赋值，但是Offset保持到时移动的位置
        val topLeft = SCPointWF(min(pleft.x, pright.x) , min(pleft.y, pright.y))
        val topRight = SCPointWF(max(pleft.x, pright.x), min(pleft.y, pright.y))
        val downRight = SCPointWF(max(pleft.x, pright.x) , max(pleft.y, pright.y))
        val downLeft = SCPointWF(min(pleft.x, pright.x), max(pleft.y, pright.y))

        // The front rectangle comes from the min/max of the two front vertices, so either diagonal
        // order works: (300,250) and (100,50) give top-left (100,50). The back face is that
        // rectangle shifted by vertex 2 minus top-left; vertex 2 at (223,-18) gives offset
        // (123,-68).
        mOffsetX = pleft_two.x - topLeft.x
        mOffsetY = pleft_two.y - topLeft.y

        val topRight_two = SCPointWF(topRight.x + mOffsetX, topRight.y + mOffsetY)
        val downRight_two = SCPointWF(downRight.x + mOffsetX, downRight.y + mOffsetY)
        val downLeft_two = SCPointWF(downLeft.x + mOffsetX, downLeft.y + mOffsetY)

        /** 计算旋转后的新的坐标点*/
        mTopLeft = newPointAfterRotation(topLeft, axisPoint(), mRotationAngle)
        mTopRight = newPointAfterRotation(topRight, axisPoint(), mRotationAngle)
        mDownRight = newPointAfterRotation(downRight, axisPoint(), mRotationAngle)
        mDownLeft = newPointAfterRotation(downLeft, axisPoint(), mRotationAngle)
        // The back top-left is vertex 2 itself, so apart from the rotation round trip it comes
        // back unchanged.
        mTopLeft_two = newPointAfterRotation(pleft_two, axisPoint(), mRotationAngle)
        mTopRight_two = newPointAfterRotation(topRight_two, axisPoint(), mRotationAngle)
        mDownRight_two = newPointAfterRotation(downRight_two, axisPoint(), mRotationAngle)
        mDownLeft_two = newPointAfterRotation(downLeft_two, axisPoint(), mRotationAngle)
    }

}
