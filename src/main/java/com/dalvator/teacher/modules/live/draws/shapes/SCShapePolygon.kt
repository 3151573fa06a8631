/*
 * Builds and draws a regular polygon of five to sixteen sides, held as a list of vertices.
 * initGraph places two seed vertices near the visible centre based on the side count. It then
 * derives each further vertex from the latest two by a fixed rotation, recalculates positional
 * data and draws with sending on. drawGraph closes the vertex list into a loop of points, shifts
 * them by the draw manager's zoom state and queues them as one line with a fresh entity ID.
 * axisPoint averages the current vertex positions.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.PI

class SCShapePolygon : SCShapeGeneric(
  SCShapeAbstract.kShapePolygon
) {

  /**
   * Returns the mean of all current vertex points, or (0, 0) while fewer than four vertices exist;
   * initGraph adds at least five.
   */
  override fun axisPoint(): SCPointWF {
    if (mArrayOfVertices.size < 4) {
      return SCPointWF(0F, 0F)
    }
    var averageX = 0F
    var averageY = 0F
    for (vertex in mArrayOfVertices) {
      averageX += vertex.mCurrPoint.x
      averageY += vertex.mCurrPoint.y
    }
    averageX /= mArrayOfVertices.size
    averageY /= mArrayOfVertices.size
    return SCPointWF(averageX, averageY)
  }

  override fun initGraph(drawManager: SCDrawManager) {
    super.initGraph(drawManager)
    //初始化边数
    if (mShapeDescription.mNumOfSides !in 5..16) {
      mShapeDescription.mNumOfSides = 5
    }
    //边数决定了初始边长之间的距离及偏移量
    val initialDistance = 10 * mShapeDescription.mNumOfSides
    val initialOffset = 150 - 6 * mShapeDescription.mNumOfSides
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width / 2F - initialOffset / 2).toFloat(),
          (drawManager.mVisibleSize.height / 2F - initialDistance).toFloat()
        )
      )
    )
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width / 2F + initialOffset / 2).toFloat(),
          (drawManager.mVisibleSize.height / 2F - initialDistance).toFloat()
        )
      )
    )
    // Runs numOfSides - 2 times, so with the two seeds this adds numOfSides vertices in total.
    for (i in 0..mShapeDescription.mNumOfSides - 3) {
      val pointA = mArrayOfVertices[mArrayOfVertices.size - 2]
      val pointB = mArrayOfVertices[mArrayOfVertices.size - 1]
      // The angle is 2π minus the interior angle (n - 2)π / n, and the latest two vertices are the
      // inputs; for five sides that is 2π - 3π/5 = 7π/5.
      val nextPoint = newPointAfterRotation(
        pointA.mCurrPoint, pointB.mCurrPoint,
        (PI * 2 - (mShapeDescription.mNumOfSides - 2) * PI / mShapeDescription.mNumOfSides).toFloat()
      )
      mArrayOfVertices.add(SCVertex(nextPoint))
    }
    recalculatePositionalVariables()
    drawGraph(drawManager, true, false)
  }

  override fun drawGraph(
    drawManager: SCDrawManager,
    sendData: Boolean,
    removeSupplementViews: Boolean
  ) {
    super.drawGraph(drawManager, sendData, removeSupplementViews)
    if (mArrayOfVertices.size < 4) {
      return
    }
    val drawingPoints = arrayListOf<SCPointW>()
    // Iterates size + 1 times and wraps the index with i % size, so the last point repeats vertex
    // 0 and the outline closes; five vertices yield six points.
    for (i in 0..mArrayOfVertices.size) {
      drawingPoints.add(
        SCDrawingDefines.copySCPointWFToSCPointW(
          mArrayOfVertices[i % mArrayOfVertices.size].mCurrPoint
            .newPointOffsetBy(
              drawManager.mZoomedOffsetX, 0F,
              1 / drawManager.mZoomScale
            )
        )
      )
    }
    // Sizes and top offset are passed multiplied by four, a new entity ID is taken on every call,
    // and the fill flag goes as an Int.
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

  override fun dataSendingInterval(): Int {
    return 500
  }
}
