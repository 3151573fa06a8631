/*
 * Models a cuboid shape defined by three draggable vertices and draws it as nine line segments
 * through the draw manager. Vertices 0 and 1 are opposite corners of the front rectangle, and
 * vertex 2 places the back rectangle. calculateTopDownRightLeft undoes the shape's rotation,
 * builds both rectangles axis-aligned, then rotates all eight corners back. Those corners feed
 * both calculateBoundingBox and drawGraph. drawGraph dashes whichever back and connecting edges
 * the sign of the back-face offset selects.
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

class SCShapeCuboid : SCShapeGeneric(SCShapeAbstract.kShapeCuboid) {
    /**
     * Rotation pivot: the midpoint of vertices 0 and 1, the front face's diagonal. For example,
     * (500,350) and (720,640) give (610,495). It returns (0,0) until all three vertices exist.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 3) {
            return SCPointWF(0f, 0f)
        }
        val v0 = mArrayOfVertices[0].mCurrPoint
        val v2 = mArrayOfVertices[1].mCurrPoint
        return SCPointWF(((v0.x + v2.x) / 2), ((v0.y + v2.y) / 2))
    }

    /**
     * A fixed 500 for this shape, returned to the base class hook.
     */
    override fun dataSendingInterval(): Int {
        return 500
    }

    /**
     * The eight unscaled corners, already rotated. calculateTopDownRightLeft writes them and
     * nothing else does, so reading them before its first run with three vertices throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTopLeft: SCPointWF
    lateinit var mTopRight: SCPointWF
    lateinit var mDownLeft: SCPointWF
    lateinit var mDownRight: SCPointWF
    lateinit var mTopLeft_two: SCPointWF
    lateinit var mTopRight_two: SCPointWF
    lateinit var mDownLeft_two: SCPointWF
    lateinit var mDownRight_two: SCPointWF
    /**
     * The same eight corners passed through newPointOffsetBy with the draw manager's zoomed X
     * offset and inverse zoom scale. drawGraph rebuilds them on each call.
     */
    lateinit var mTopLeftScaled: SCPointWF
    lateinit var mTopRightScaled: SCPointWF
    lateinit var mDownLeftScaled: SCPointWF
    lateinit var mDownRightScaled: SCPointWF
    lateinit var mTopLeft_twoScaled: SCPointWF
    lateinit var mTopRight_twoScaled: SCPointWF
    lateinit var mDownLeft_twoScaled: SCPointWF
    lateinit var mDownRight_twoScaled: SCPointWF
    /**
     * Offset from the front face's top-left to vertex 2, in unrotated space. drawGraph reads only
     * the signs, to pick which edges to dash.
     */
    var mOffsetX = 0f
    var mOffsetY = 0f
    /**
     * Fewer than three vertices gives an empty rect, and the early return keeps the lateinit
     * corners from being read before they are set.
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 3) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }
        calculateTopDownRightLeft()
        // The box covers all eight rotated corners, so it follows the shape at any rotation angle.
        mBoundingBox = boundingRecForPoints(mutableListOf<SCPointWF>().apply {
            add(mTopLeft)
            add(mTopRight)
            add(mDownRight)
            add(mDownLeft)
            add(mTopLeft_two)
            add(mTopRight_two)
            add(mDownRight_two)
            add(mDownLeft_two)
        })
    }

    /**
     * Places the three starting vertices relative to the visible area. With a 1000×800 area they
     * are (500,350), (720,640) and (600,300). The first two form the front face, and the third
     * sets the back offset to (100,-50).
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        var v1: SCVertex = SCVertex(SCPointWF((drawManager.mVisibleSize.width / 2f), (drawManager.mVisibleSize.height / 2f) - 50))
        mArrayOfVertices.add(v1)
        v1 =  SCVertex(SCPointWF((drawManager.mVisibleSize.width * 3).toFloat() / 4 - 30, (drawManager.mVisibleSize.height * 4).toFloat() / 5))
        mArrayOfVertices.add(v1)
        v1 = SCVertex(SCPointWF(((drawManager.mVisibleSize.width / 2f) + 100), (drawManager.mVisibleSize.height / 2f) - 100))
        mArrayOfVertices.add(v1)
        // recalculatePositionalVariables runs before the first draw, and the draw then passes
        // sendData true and removeSupplementViews false.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    /**
     * The base class draws first. The shape lines are queued only once three vertices exist, and
     * the corners are recomputed on each call, so vertex drags and rotation changes appear.
     */
    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size < 3) {
            return
        }
        calculateTopDownRightLeft()

        mTopLeftScaled = mTopLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mTopRightScaled = mTopRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownRightScaled = mDownRight.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownLeftScaled = mDownLeft.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mTopLeft_twoScaled = mTopLeft_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mTopRight_twoScaled = mTopRight_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownRight_twoScaled = mDownRight_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)
        mDownLeft_twoScaled = mDownLeft_two.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale)

        // 虚的框
        val virtua_shape_option = SCBrushOpt(mShapeOption.mode, mShapeOption.color, mShapeOption.width, mShapeOption.penWidth)
        // The copy keeps the colour and widths of mShapeOption and changes only the mode, so
        // dashed edges match the solid ones.
        virtua_shape_option.mode = SCBrushMode.MORE_DASH

        // The front face is drawn as one closed polyline whose first point is repeated at the end,
        // and it is always solid.
        mutableListOf<SCPointWF>().apply {
            add(mTopLeftScaled)
            add(mTopRightScaled)
            add(mDownRightScaled)
            add(mDownLeftScaled)
            add(mTopLeftScaled)
        }.let {
            // Each of the nine queued lines takes its own SCDataModelBean.getNextEntityID(true)
            // and the current user id. The size and offset arguments are the visible width, the
            // visible height and mTopOffset, each multiplied by 4.
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }

        // The four back-face edges. Each edge is dashed when the offset sign on its side is
        // strict: top when mOffsetY > 0, right when mOffsetX < 0, bottom when mOffsetY < 0, left
        // when mOffsetX > 0. A zero offset on an axis dashes neither edge on that axis.
        mutableListOf<SCPointWF>().apply {
            add(mTopLeft_twoScaled)
            add(mTopRight_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetY > 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }

        mutableListOf<SCPointWF>().apply {
            add(mTopRight_twoScaled)
            add(mDownRight_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetX < 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }

        mutableListOf<SCPointWF>().apply {
            add(mDownRight_twoScaled)
            add(mDownLeft_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetY < 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }
        mutableListOf<SCPointWF>().apply {
            add(mDownLeft_twoScaled)
            add(mTopLeft_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetX > 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }
        // The four connectors from front corners to back corners. A connector is dashed only when
        // both offset signs point its way, so a zero offset on either axis leaves all four solid.
        // For example, an offset of (100,-50) dashes the down-left connector, the back bottom edge
        // and the back left edge, which all meet at mDownLeft_two.
        mutableListOf<SCPointWF>().apply {
            add(mTopLeftScaled)
            add(mTopLeft_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetY > 0 && mOffsetX > 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }
        mutableListOf<SCPointWF>().apply {
            add(mTopRightScaled)
            add(mTopRight_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetY > 0 && mOffsetX < 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }
        mutableListOf<SCPointWF>().apply {
            add(mDownRightScaled)
            add(mDownRight_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetY < 0 && mOffsetX < 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }
        mutableListOf<SCPointWF>().apply {
            add(mDownLeftScaled)
            add(mDownLeft_twoScaled)
        }.let {
            drawManager.queueDrawLine(SCDrawingDefines.normalizedPointArray(it), drawManager.mVisibleSize.width * 4, drawManager.mVisibleSize.height * 4, drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4, drawManager.mMaterialID, drawManager.mPageNum,
                    if (mOffsetY < 0 && mOffsetX > 0) virtua_shape_option else mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong())
        }
    }

    // Vertices 0 and 1 span the front face in unrotated space; vertex 2 is the back face's top-left corner.
    private fun calculateTopDownRightLeft() {
        // Returning early leaves the corners and offsets from the last full calculation unchanged.
        if (mArrayOfVertices.size < 3) {
            return
        }
        // All three vertices are rotated by the negative angle about the same pivot, so the
        // rectangle maths below can work axis-aligned.
        val v0 = newPointAfterRotation(mArrayOfVertices[0].mCurrPoint, axisPoint(), -mRotationAngle)
        val v2 = newPointAfterRotation(mArrayOfVertices[1].mCurrPoint, axisPoint(), -mRotationAngle)
        val v3 = newPointAfterRotation(mArrayOfVertices[2].mCurrPoint, axisPoint(), -mRotationAngle)

        // Taking min and max lets vertices 0 and 1 be any pair of opposite corners. With rotation
        // 0, (500,350) and (720,640) give corners (500,350), (720,350), (720,640) and (500,640).
        val top_left_point = SCPointWF(Math.min(v0.x, v2.x), Math.min(v0.y, v2.y))
        val top_right_point = SCPointWF(Math.max(v0.x, v2.x), Math.min(v0.y, v2.y))
        val down_right_point = SCPointWF(Math.max(v0.x, v2.x), Math.max(v0.y, v2.y))
        val down_left_point = SCPointWF(Math.min(v0.x, v2.x), Math.max(v0.y, v2.y))


        // The offset is measured from the normalised top-left and not from vertex 0, so swapping
        // vertices 0 and 1 gives the same back face.
        mOffsetX = v3.x - top_left_point.x
        mOffsetY = v3.y - top_left_point.y

        // The other three back corners are the front corners shifted by the offset. With an offset
        // of (100,-50), the back corners after vertex 2 at (600,300) are (820,300), (820,590) and
        // (600,590).
        val et_top_right_point = SCPointWF(top_right_point.x + mOffsetX, top_right_point.y + mOffsetY)
        val et_down_right_point = SCPointWF(down_right_point.x + mOffsetX, down_right_point.y + mOffsetY)
        val et_down_left_point = SCPointWF(down_left_point.x + mOffsetX, down_left_point.y + mOffsetY)


        // Rotating back by mRotationAngle about the same pivot returns the corners to on-screen
        // orientation. The pivot does not move, because it is the midpoint of vertices 0 and 1,
        // which this method never changes.
        mTopLeft = newPointAfterRotation(top_left_point, axisPoint(), mRotationAngle)
        mTopRight = newPointAfterRotation(top_right_point, axisPoint(), mRotationAngle)
        mDownRight = newPointAfterRotation(down_right_point, axisPoint(), mRotationAngle)
        mDownLeft = newPointAfterRotation(down_left_point, axisPoint(), mRotationAngle)
        // The back top-left is vertex 2 itself, rotated back, so dragging that vertex moves the
        // whole back face.
        mTopLeft_two = newPointAfterRotation(v3, axisPoint(), mRotationAngle)
        mTopRight_two = newPointAfterRotation(et_top_right_point, axisPoint(), mRotationAngle)
        mDownRight_two = newPointAfterRotation(et_down_right_point, axisPoint(), mRotationAngle)
        mDownLeft_two = newPointAfterRotation(et_down_left_point, axisPoint(), mRotationAngle)

    }
}
