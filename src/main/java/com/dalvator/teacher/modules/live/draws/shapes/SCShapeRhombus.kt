/*
 * Draws a four-vertex rhombus whose size changes by dragging vertex 2 or 3. adjustVertex turns a
 * drag into a scale factor about the vertex mean. It applies that factor to the dragged vertex and
 * the one two places before it, so one diagonal stretches while the other keeps its length.
 * initGraph lays out the four starting vertices and draws. drawGraph closes them into a five-point
 * outline.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.toInt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeRhombus : SCShapeGeneric(
  SCShapeAbstract.kShapeRhombus
) {

  /**
   * Divides by a fixed 4, so the mean is only correct for exactly four vertices; returns (0, 0)
   * with fewer.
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
    averageX /= 4F
    averageY /= 4F
    return SCPointWF(averageX, averageY)
  }

  /**
   * 菱形比较简单，拖动边长的端点只能同时改变两个顶点的位置
   */
  override fun adjustVertex(xOffset: Float, yOffset: Float) {
    if (mArrayOfVertices.size < 4) {
      return
    }
    // mIndexOfFocusedVertex must lie inside the list, and only 2 and 3 pass the next check, since
    // the update also touches index - 2.
    if (mArrayOfVertices.size <= mIndexOfFocusedVertex) {
      return
    }
    if (!(mIndexOfFocusedVertex == 2 || mIndexOfFocusedVertex == 3)) return
    val focusedPoint = mArrayOfVertices[mIndexOfFocusedVertex].mOriginalPoint
    // Only the distance of this point from the centre is used later, so the drag's direction is
    // dropped and the vertex stays on its line through the centre.
    val adjustedPoint = SCPointWF(focusedPoint.x + xOffset, focusedPoint.y + yOffset)
    val newDistance = SCDrawingDefines.distanceBetween(axisPoint(), adjustedPoint)
    val previousDistance = SCDrawingDefines.distanceBetween(axisPoint(), mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint)
    val vertexDistance = SCDrawingDefines.distanceBetween(adjustedPoint, mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint)
    // A drag that would move the vertex more than SHAPE_MAX_ONE_MOVE_DIST from its current
    // position in one step is ignored.
    if (vertexDistance > SHAPE_MAX_ONE_MOVE_DIST) {
      return
    }
    // Distances under 0.5 are refused, so the ratio newDistance / previousDistance never divides
    // by nearly zero or collapses the diagonal to a point.
    if (newDistance < 0.5 || previousDistance < 0.5) {
      return
    }
    //更新相邻顶点的坐标
    val vertex2 = mArrayOfVertices[mIndexOfFocusedVertex - 2]
    val vertex3 = mArrayOfVertices[mIndexOfFocusedVertex]
    //获取新值
    val axisPoint = axisPoint()
    // Both vertices scale by the same ratio about the centre; with centre (0, 0), previousDistance
    // 50 and newDistance 75, vertex (-50, 0) moves to (-75, 0) and the dragged (50, 0) to (75, 0).
    val adjustedPoint2 = SCPointWF(
      axisPoint.x + (vertex2.mCurrPoint.x - axisPoint.x) * newDistance / previousDistance,
      axisPoint.y + (vertex2.mCurrPoint.y - axisPoint.y) * newDistance / previousDistance
    )
    vertex2.mCurrPoint.x = adjustedPoint2.x
    vertex2.mCurrPoint.y = adjustedPoint2.y
    val adjustedPoint3 = SCPointWF(
      axisPoint.x + (vertex3.mCurrPoint.x - axisPoint.x) * newDistance / previousDistance,
      axisPoint.y + (vertex3.mCurrPoint.y - axisPoint.y) * newDistance / previousDistance
    )
    vertex3.mCurrPoint.x = adjustedPoint3.x
    vertex3.mCurrPoint.y = adjustedPoint3.y
    //最后统一更新
    recalculatePositionalVariables()
  }

  /**
   * Relative to the visible centre the vertices are (-100, 50), (30, -20), (160, 50) and (30,
   * 120). So 0 and 2 form a 260-wide horizontal diagonal and 1 and 3 a 140-high vertical one, both
   * centred on the mean (30, 50).
   */
  override fun initGraph(drawManager: SCDrawManager) {
    super.initGraph(drawManager)
    //其实就是普通长方形的上下左右顶点位置
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width / 2F - 100).toFloat(),
          (drawManager.mVisibleSize.height / 2F + 50).toFloat()
        ), false
      )
    )
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width / 2F + 30).toFloat(),
          (drawManager.mVisibleSize.height / 2F - 20).toFloat()
        ), false
      )
    )
    // Only vertices 2 and 3, the indices adjustVertex accepts, are created with true as the second
    // argument.
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width / 2F + 160).toFloat(),
          (drawManager.mVisibleSize.height / 2F + 50).toFloat()
        ), true
      )
    )
    mArrayOfVertices.add(
      SCVertex(
        SCPointWF(
          (drawManager.mVisibleSize.width / 2F + 30).toFloat(),
          (drawManager.mVisibleSize.height / 2F + 120).toFloat()
        ), true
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
    if (mArrayOfVertices.size < 3) {
      return
    }
    val drawingPoints = arrayListOf<SCPointW>()
    var i = 0
    // Five passes with i % 4 repeat vertex 0 at the end, so the outline closes.
    while (i < 5) {
      drawingPoints.add(
        SCDrawingDefines.copySCPointWFToSCPointW(
          mArrayOfVertices[i % 4].mCurrPoint.newPointOffsetBy(
            drawManager.mZoomedOffsetX, 0F,
            1 / drawManager.mZoomScale
          )
        )
      )
      i++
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
}
