/*
 * Draws a rotatable ellipse defined by two vertices that act as opposite corners of its rectangle,
 * with the midpoint of the vertices as the rotation centre. Each draw un-rotates both vertices
 * about that centre and builds an axis-aligned rectangle from them. It then rotates the
 * rectangle's corners back to get the on-screen box and converts every corner into view
 * coordinates with the zoom offset and scale. The ellipse is traced as two halves in the unrotated
 * frame, and each half is rotated about the scaled centre and queued as its own line; a dashed
 * outline of the box is queued first unless suppressed. The lateinit corner fields hold values
 * only after calculateRightLeftUpDown has run with at least two vertices.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.max
import kotlin.math.min

class SCShapeEllipse : SCShapeGeneric(SCShapeAbstract.kShapeEllipse) {


    /**
     * Rotated corners in canvas coordinates, recomputed by calculateRightLeftUpDown and used for
     * the bounding box.
     */
    private lateinit var mTopLeft: SCPointWF

    private lateinit var mTopRight: SCPointWF

    private lateinit var mDownRight: SCPointWF

    private lateinit var mDownLeft: SCPointWF


    //这里增加一组变量以mRotationAngle是0时的坐标形式关联起来， 便于判断椭圆边界

    private lateinit var mTopLeftBeforeRotation: SCPointWF

    private lateinit var mTopRightBeforeRotation: SCPointWF

    private lateinit var mDownRightBeforeRotation: SCPointWF

    private lateinit var mDownLeftBeforeRotation: SCPointWF

    /**
     * Unrotated corners converted with the zoom offset and inverse zoom scale; only top-left and
     * down-right feed the half-ellipse tracing.
     */
    private lateinit var mTopLeftBeforeRotationScaled: SCPointWF

    private lateinit var mTopRightBeforeRotationScaled: SCPointWF

    private lateinit var mDownRightBeforeRotationScaled: SCPointWF

    private lateinit var mDownLeftBeforeRotationScaled: SCPointWF

    /**
     * Rotated corners in view coordinates, used only for the dashed outline in
     * drawAuxiliaryShapes.
     */
    private lateinit var mTopLeftScaled: SCPointWF

    private lateinit var mTopRightScaled: SCPointWF

    private lateinit var mDownRightScaled: SCPointWF

    private lateinit var mDownLeftScaled: SCPointWF


    /**
     * Sums every vertex and halves the sum, which gives the midpoint when there are exactly two
     * vertices; for example, (100,200) and (300,400) give (200,300). With fewer than two vertices
     * it returns the origin.
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        var x = 0f
        var y = 0f
        for (v in mArrayOfVertices) {
            x += v.mCurrPoint.x
            y += v.mCurrPoint.y
        }
        return SCPointWF(x / 2f, y / 2f)
    }

    /**
     * The box encloses the four rotated corners, so a rotated ellipse gets the box around its
     * rotated rectangle rather than a tight fit to the curve.
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size < 2) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }

        calculateRightLeftUpDown()

        val allPoints = arrayListOf<SCPointWF>()
        allPoints.add(mTopLeft)
        allPoints.add(mTopRight)
        allPoints.add(mDownRight)
        allPoints.add(mDownLeft)

        mBoundingBox = boundingRecForPoints(allPoints)
    }

    /**
     * The first vertex goes at the centre of the visible area and the second at three quarters of
     * the width and four fifths of the height; an 800x600 area gives (400,300) and (600,480). The
     * shape is then drawn with data sending on and auxiliary shapes shown.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        var point = SCPointWF(
            drawManager.mVisibleSize.width / 2f,
            drawManager.mVisibleSize.height / 2f
        )
        var vertex = SCVertex(point)
        mArrayOfVertices.add(vertex)

        point = SCPointWF(
            (drawManager.mVisibleSize.width * 3) / 4f,
            (drawManager.mVisibleSize.height * 4) / 5f
        )
        vertex = SCVertex(point)
        mArrayOfVertices.add(vertex)

        recalculatePositionalVariables()

        drawGraph(drawManager, true, false)
    }


    override fun dataSendingInterval(): Int {
        return 1500
    }

    /**
     * @param drawManager 画布对象
     * @param sendData 是否发送数据
     * @param removeSupplementViews 为 true 时不画辅助图形
     */
    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        // Returning before the corner calculation keeps the lateinit corner fields from being read
        // while they are unset.
        if (mArrayOfVertices.size < 2) {
            return
        }

        // Refreshes the corners from the current vertices and rotation angle before they are
        // converted to view coordinates.
        calculateRightLeftUpDown()

        // Each conversion passes the horizontal zoomed offset, a zero vertical offset and the
        // inverse of mZoomScale.
        mTopLeftScaled = mTopLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )
        mTopRightScaled = mTopRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )
        mDownRightScaled = mDownRight.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )
        mDownLeftScaled = mDownLeft.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )

        mTopLeftBeforeRotationScaled = mTopLeftBeforeRotation.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )
        mTopRightBeforeRotationScaled = mTopRightBeforeRotation.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )
        mDownRightBeforeRotationScaled = mDownRightBeforeRotation.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )
        mDownLeftBeforeRotationScaled = mDownLeftBeforeRotation.newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )

        // The centre is converted the same way, so the rotation below happens in the same
        // coordinate space as the scaled corners.
        val axisPointScaled: SCPointWF = axisPoint().newPointOffsetBy(
            drawManager.mZoomedOffsetX,
            0f,
            1f / drawManager.mZoomScale
        )

        if (!removeSupplementViews) {
            // Passes false for sendData, so the outline is queued without sending data, whatever
            // the caller asked for.
            drawAuxiliaryShapes(drawManager, false)
        }


        // 椭圆的两半分别计算点, 再绕中心旋转
        val points1 = halfEllipsePoints(
            mTopLeftBeforeRotationScaled,
            mDownRightBeforeRotationScaled,
            true
        )
        val points2 = halfEllipsePoints(
            mTopLeftBeforeRotationScaled,
            mDownRightBeforeRotationScaled,
            false
        )

        // Each point is rotated about the scaled centre and written back in place, so points1 and
        // points2 end up holding the rotated curve.
        for (point in points1) {
            var rotated = newPointAfterRotation(
                point,
                axisPointScaled,
                mRotationAngle
            )

            point.x = rotated.x
            point.y = rotated.y
        }

        for (point in points2) {
            var rotated = newPointAfterRotation(
                point,
                axisPointScaled,
                mRotationAngle
            )

            point.x = rotated.x
            point.y = rotated.y
        }

        // list is the same object as points1, so clearing it after queuing empties points1.
        val list = points1
        val normalizedPoints =
            SCDrawingDefines.normalizedPointArray(list)
        // Width, height and top offset are each passed multiplied by 4, and the top offset fills
        // two arguments. Each half takes its own entity ID from getNextEntityID, so the ellipse is
        // queued as two separate entities that both carry the fill flag.
        drawManager.queueDrawLine(
            normalizedPoints,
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
            LoginManager.userId.toLong(),
            mIsFill.toInt(),
        )

        list.clear()

        val list2 = points2

        val normalizedPoints2 =
            SCDrawingDefines.normalizedPointArray(
                list2
            )
        // The second half uses the same brush, fill flag and canvas arguments as the first but
        // gets a fresh entity ID.
        drawManager.queueDrawLine(
            normalizedPoints2,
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
            LoginManager.userId.toLong(),
            mIsFill.toInt(),
        )
        list2.clear()

    }

    /**
     * Undoes the rotation on both vertices, builds an axis-aligned rectangle from their min and
     * max coordinates, then re-applies the rotation to each corner. At angle 0, vertices (300,400)
     * and (100,200) give top-left (100,200) and down-right (300,400), whichever order the vertices
     * were placed in.
     */
    private fun calculateRightLeftUpDown() {
        if (mArrayOfVertices.size < 2) {
            return
        }

        val point1 = newPointAfterRotation(
            mArrayOfVertices[0].mCurrPoint,
            axisPoint(),
            -mRotationAngle
        )

        val point2 = newPointAfterRotation(
            mArrayOfVertices[1].mCurrPoint,
            axisPoint(),
            -mRotationAngle
        )

        // "Top" uses the smaller y, which matches the Android canvas, where y grows downward.
        mTopLeftBeforeRotation = SCPointWF(
            min(point1.x, point2.x),
            min(point1.y, point2.y)
        )
        mTopRightBeforeRotation = SCPointWF(
            max(point1.x, point2.x), min(point1.y, point2.y)
        )
        mDownRightBeforeRotation = SCPointWF(
            max(point1.x, point2.x),
            max(point1.y, point2.y)
        )
        mDownLeftBeforeRotation = SCPointWF(
            min(point1.x, point2.x),
            max(point1.y, point2.y)
        )

        mTopLeft = newPointAfterRotation(
            mTopLeftBeforeRotation,
            axisPoint(),
            mRotationAngle
        )
        mTopRight = newPointAfterRotation(
            mTopRightBeforeRotation,
            axisPoint(),
            mRotationAngle
        )
        mDownRight = newPointAfterRotation(
            mDownRightBeforeRotation,
            axisPoint(),
            mRotationAngle
        )
        mDownLeft = newPointAfterRotation(
            mDownLeftBeforeRotation,
            axisPoint(),
            mRotationAngle
        )
    }

    /**
     * Queues the dashed outline of the rotated box, repeating the top-left corner at the end so
     * the line closes.
     */
    private fun drawAuxiliaryShapes(
        drawManager: SCDrawManager,
        sendData: Boolean
    ) {

        val allPoints = arrayListOf<SCPointWF>()

        allPoints.add(mTopLeftScaled)
        allPoints.add(mTopRightScaled)
        allPoints.add(mDownRightScaled)
        allPoints.add(mDownLeftScaled)
        allPoints.add(mTopLeftScaled)


        // The brush is fixed (dash mode, colour 0, normal width) and does not depend on
        // mShapeOption.
        val brushOpt: SCBrushOpt = SCBrushOpt(
            SCBrushMode.DASH,
            SCBrushColor.SCBrushColor0,
            SCBrushWidthType.BRUSH_WIDTH_NORMAL
        )

        // Unlike the ellipse halves, no fill argument is passed here.
        drawManager.queueDrawLine(
            SCDrawingDefines.normalizedPointArray(
                allPoints
            ),
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            brushOpt,
            true,
            sendData,
            SCDataModelBean.getNextEntityID(true),
            LoginManager.userId.toLong()
        )
        // The list is emptied once its points have been normalized and queued.
        allPoints.clear()
    }
}
