/*
 * Represents a single filled dot that the user resizes by dragging instead of moving its vertex.
 * initGraph puts one vertex at the middle of the visible area and sets the base, original and
 * current bounding lengths to a third of the visible height. adjustByExpansion changes the current
 * length, and calculateBoundingBox wraps a square of that side around the vertex. drawGraph turns
 * the ratio of current to base length into the radius of a full filled circle.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapePoint : SCShapeGeneric(SCShapeAbstract.kShapePoint, false, true) {

    /**
     * This is the base length that drawGraph divides by. The value 100 holds only until initGraph
     * replaces it.
     */
    var mInitialBoundingLength: Int = 100

    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size == 0) {
            return SCPointWF(0f, 0f)
        }

        return mArrayOfVertices[0].mCurrPoint

    }

    /**
     * The box is a square of side mBoundingLengthForPointDraw centered on the vertex. For example,
     * vertex (500,300) with length 100 gives Rect(450,250,550,350).
     */
    override fun calculateBoundingBox() {
        if (mArrayOfVertices.size == 0) {
            mBoundingBox = Rect(0, 0, 0, 0)
            return;
        }

        val anchorPoint = mArrayOfVertices[0].mCurrPoint

        val left =
            (anchorPoint.x - mBoundingLengthForPointDraw.toFloat() / 2.0).toInt()
        val right =
            (anchorPoint.x + mBoundingLengthForPointDraw.toFloat() / 2.0).toInt()
        val top =
            (anchorPoint.y - mBoundingLengthForPointDraw.toFloat() / 2.0).toInt()
        val bottom =
            (anchorPoint.y + mBoundingLengthForPointDraw.toFloat() / 2.0).toInt()

        mBoundingBox = Rect(left, top, right, bottom)
    }

    /**
     * Only xOffset drives the resize. Half of it is added to mBoundingLengthOriginalForPointDraw,
     * so the offset acts as a total drag distance.
     */
    override fun adjustByExpansion(xOffset: Float, yOffset: Float) {
        if (mArrayOfVertices.size == 0) {
            return
        }

        // A drag that would bring the length below 20 is ignored entirely. With an original length
        // of 200, xOffset −400 gives 0 and is rejected, while xOffset 60 gives 230.
        if (mBoundingLengthOriginalForPointDraw + (xOffset / 2).toInt() < 20) {
            return
        }

        mArrayOfVertices[0].mCurrPoint.x = (mArrayOfVertices[0].mOriginalPoint.x + xOffset / 2)
        mArrayOfVertices[0].mCurrPoint.y = (mArrayOfVertices[0].mOriginalPoint.y + xOffset / 2)

        mBoundingLengthForPointDraw =
            (mBoundingLengthOriginalForPointDraw + (xOffset / 2).toInt())

        recalculatePositionalVariables()
    }

    override fun drawGraph(
        drawManager: SCDrawManager,
        sendData: Boolean,
        removeSupplementViews: Boolean
    ) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)

        if (mArrayOfVertices.size == 0) {
            return
        }
        val pointToDraw =
            mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(
                drawManager.mZoomedOffsetX,
                0f, 1 / drawManager.mZoomScale
            )

        // The size ratio is applied twice, so the drawn radius is 20 times the square of current
        // over base length: 20 at the start, 80 when the length doubles.
        val radios = 20 * (mBoundingLengthForPointDraw.toFloat() / mInitialBoundingLength)
        val radiosToDraw =
            (mBoundingLengthForPointDraw.toFloat() / mInitialBoundingLength) * radios

        // The circle is filled and spans 0 to 2π, using the radians-times-10000 encoding, so the
        // end angle is 62831.
        drawManager.queueDrawCircle(
            SCDrawingDefines.copySCPointWFToSCPointW(pointToDraw), (radiosToDraw * 4).toInt(),
            true,
            0,
            (Math.PI * 2 * 10000).toInt(),
            drawManager.mTopOffset * 4,
            drawManager.mTopOffset * 4,
            drawManager.mMaterialID,
            drawManager.mPageNum,
            drawManager.mVisibleSize.width * 4,
            drawManager.mVisibleSize.height * 4,
            mShapeOption,
            sendData,
            SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong()
        )
    }

    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)

        val pointToAdd = SCPointWF(
            drawManager.mVisibleSize.width / 2.toFloat(),
            drawManager.mVisibleSize.height / 2.toFloat()
        )

        val vertex = SCVertex(pointToAdd, false)
        mArrayOfVertices.add(vertex)

        // A third of the visible height becomes the base, original and current length at once, so
        // the first draw uses a radius of 20.
        mInitialBoundingLength = drawManager.mVisibleSize.height / 3
        mBoundingLengthOriginalForPointDraw = mInitialBoundingLength
        mBoundingLengthForPointDraw = mInitialBoundingLength

        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }


}
