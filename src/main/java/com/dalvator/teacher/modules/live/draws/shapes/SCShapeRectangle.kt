/*
 * Draws a rectangle, possibly rotated, that is stored as only two opposite corners.
 * calculateDrawingPoints rebuilds the other two corners on demand. It undoes mRotationAngle around
 * the midpoint, swaps coordinates and reapplies the rotation. Both drawGraph and
 * calculateBoundingBox use that list. initGraph places the corners at the visible centre and at
 * two thirds of the visible size, then recalculates and draws.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeRectangle : SCShapeGeneric(
  SCShapeAbstract.kShapeRectangle
) {

  /**
   * The midpoint of the two stored corners is the rotation centre; rotating both corners around it
   * leaves it in place, so calculateDrawingPoints can call it repeatedly between rotations.
   */
  override fun axisPoint(): SCPointWF {
    return if (mArrayOfVertices.size < 2) {
      SCPointWF(0F, 0F)
    } else SCPointWF(
      (mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x) / 2,
      (mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y) / 2
    )
  }

  override fun calculateBoundingBox() {
    // Without two corners the box is an empty Rect, since calculateDrawingPoints indexes both
    // corners.
    if (mArrayOfVertices.size < 2) {
      mBoundingBox = Rect(0, 0, 0, 0)
      return
    }
    mBoundingBox = boundingRecForPoints(calculateDrawingPoints())
  }

  override fun initGraph(drawManager: SCDrawManager) {
    super.initGraph(drawManager)
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF((drawManager.mVisibleSize.width / 2F).toFloat(), (drawManager.mVisibleSize.height / 2F).toFloat())
      )
    )
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width * 2 / 3F).toFloat(),
          (drawManager.mVisibleSize.height * 2 / 3F).toFloat()
        )
      )
    )
    recalculatePositionalVariables()
    drawGraph(drawManager, true, false)
  }

  override fun drawGraph(
    drawManager: SCDrawManager,
    sendData: Boolean,
    removeSupplementViews: Boolean
  ) {
    super.drawGraph(drawManager, sendData, removeSupplementViews)
    if (mArrayOfVertices.size < 2) {
      return
    }
    val drawingPoints = arrayListOf<SCPointW>()
    // Each of the five outline points is passed the zoomed X offset and the inverse zoom scale
    // before conversion to SCPointW, as in the polygon and rhombus.
    calculateDrawingPoints().forEach {
      drawingPoints.add(
        SCDrawingDefines.copySCPointWFToSCPointW(
          it.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0F,
            1 / drawManager.mZoomScale
          )
        )
      )
    }
    drawManager.queueDrawLine(
      drawingPoints, drawManager.mVisibleSize.width * 4,
      drawManager.mVisibleSize.height * 4,
      drawManager.mTopOffset * 4,
      drawManager.mTopOffset * 4, drawManager.mMaterialID,
      drawManager.mPageNum, mShapeOption, true, sendData,
      SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(),
      mIsFill.toInt()
    )
  }

  /**
   * Needs at least two vertices; both callers check this first. Rotating both corners by
   * -mRotationAngle about the midpoint gives an axis-aligned pair. Their mixed coordinates are the
   * missing corners, which are rotated back. The points run corner 0, one missing corner, corner
   * 1, the other, then corner 0 again to close the outline. With no rotation and corners (0, 0)
   * and (4, 2), the list is (0, 0), (0, 2), (4, 2), (4, 0), (0, 0).
   */
  private fun calculateDrawingPoints(): ArrayList<SCPointWF> {
    val originalPoint = mArrayOfVertices[0].mCurrPoint
    val correctedPoint1 = newPointAfterRotation(originalPoint, axisPoint(), -mRotationAngle)
    val originalPoint2 = mArrayOfVertices[1].mCurrPoint
    val correctedPoint2 = newPointAfterRotation(originalPoint2, axisPoint(), -mRotationAngle)
    val correctedPoint3 = SCPointWF(correctedPoint1.x, correctedPoint2.y)
    val correctedPoint4 = SCPointWF(correctedPoint2.x, correctedPoint1.y)
    val drawingPoints = arrayListOf<SCPointWF>()
    drawingPoints.add(mArrayOfVertices[0].mCurrPoint)
    drawingPoints.add(newPointAfterRotation(correctedPoint3, axisPoint(), mRotationAngle))
    drawingPoints.add(mArrayOfVertices[1].mCurrPoint)
    drawingPoints.add(newPointAfterRotation(correctedPoint4, axisPoint(), mRotationAngle))
    drawingPoints.add(mArrayOfVertices[0].mCurrPoint)
    return drawingPoints
  }
}
