/*
 * Draws a circle defined by two vertices: the first is the centre and the second lies on the rim,
 * so the radius is the distance between them. initGraph places both vertices, refreshes positional
 * data and draws with sendData true. calculateBoundingBox builds the box from the four points
 * where the axes cross the circle. drawGraph queues a small filled centre dot and then the circle
 * itself, each as a separate entity.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeCircle : SCShapeGeneric(SCShapeAbstract.kShapeCircle, false) {
	override fun axisPoint(): SCPointWF {
		// The axis is the centre vertex's own current point, or the origin when no vertices exist
		// yet.
		return if (mArrayOfVertices.size == 0) {
			SCPointWF(0f, 0f)
		} else mArrayOfVertices[0].mCurrPoint
	}

	override fun calculateBoundingBox() {
		// 提起最外边的矩形
		if (mArrayOfVertices.size < 2) {
			// Without a rim vertex there is no radius, so an empty box is used.
			mBoundingBox = Rect(0, 0, 0, 0)
			return
		}

		val points: ArrayList<SCPointWF> = arrayListOf()

		val originalVertextCircle = mArrayOfVertices[0].mCurrPoint
		val addtionalPoint = mArrayOfVertices[1].mCurrPoint

		// This distance is the radius. Example: centre (100, 100) and rim (130, 140) give 50, so
		// the box spans x 50..150 and y 50..150.
		val distance = SCDrawingDefines.distanceBetween(originalVertextCircle, addtionalPoint)

		// 添加新的4个点
		val leftPoint = SCPointWF(
			originalVertextCircle.x - distance,
			originalVertextCircle.y
		)

		val rightPoint = SCPointWF(
			originalVertextCircle.x + distance,
			originalVertextCircle.y
		)

		val topPoint = SCPointWF(
			originalVertextCircle.x,
			originalVertextCircle.y + distance
		)

		val bottomPoint = SCPointWF(
			originalVertextCircle.x,
			originalVertextCircle.y - distance
		)

		// These four points are the circle's extremes in x and y, so they are enough to fix the
		// box.
		points.add(leftPoint)
		points.add(rightPoint)
		points.add(topPoint)
		points.add(bottomPoint)

		mBoundingBox = boundingRecForPoints(points)
	}

	override fun initGraph(drawManager: SCDrawManager) {
		super.initGraph(drawManager)

		var pointOriginal = SCPointWF(
			drawManager.mVisibleSize.width / 2f,
			drawManager.mVisibleSize.height / 2f,
		)

		// The centre goes in the middle of the visible area. Unlike the rim vertex, it is
		// constructed with false.
		mArrayOfVertices.add(SCVertex(pointOriginal, false))

		pointOriginal = SCPointWF(
			(drawManager.mVisibleSize.width * 2).toFloat() / 3,
			drawManager.mVisibleSize.height / 2f,
		)

		// The rim point is at two thirds of the width, so the initial radius is one sixth of the
		// width. Example: a 1200-wide view gives centre x 600, rim x 800 and radius 200.
		mArrayOfVertices.add(SCVertex(pointOriginal))

		recalculatePositionalVariables()

		// 绘制
		drawGraph(drawManager, true, false)
	}

	override fun drawGraph(
		drawManager: SCDrawManager,
		sendData: Boolean,
		removeSupplementViews: Boolean,
	) {
		super.drawGraph(drawManager, sendData, removeSupplementViews)

		// Both vertices are needed to get a radius.
		if (mArrayOfVertices.size < 2) {
			return
		}

		val offsetY = 0f

		// Both points get the same zoom offset and scale before the distance is measured, so the
		// radius is in drawn coordinates. The Y offset stays 0.
		val originalVertextCircle = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(
			drawManager.mZoomedOffsetX.toFloat(), offsetY, 1f / drawManager.mZoomScale
		)

		val addtionalPoint = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(
			drawManager.mZoomedOffsetX.toFloat(), offsetY, 1f / drawManager.mZoomScale
		)

		// The centre dot uses a fixed radius argument of 20 and is always filled. Its arc runs
		// from 0 to 2π times 10000, truncated to 62831.
		val distance = SCDrawingDefines.distanceBetween(originalVertextCircle, addtionalPoint)

		// 圆心处的实心小圆点
		drawManager.queueDrawCircle(
			SCDrawingDefines.copySCPointWFToSCPointW(originalVertextCircle),
			20,
			true,
			0,
			(2 * Math.PI * 10000).toInt(),
			drawManager.mTopOffset * 4,
			drawManager.mTopOffset * 4,
			drawManager.mMaterialID,
			drawManager.mPageNum,
			drawManager.mVisibleSize.width * 4,
			drawManager.mVisibleSize.height * 4,
			mShapeOption,
			sendData,
			SCDataModelBean.getNextEntityID(true),
			LoginManager.getUserId().toLong()
		)

		// The radius is passed as 4 * distance, matching the ×4 scale applied to the visible size
		// and top offset. Example: a distance of 50.4 gives 201. Fill follows mIsFill.
		drawManager.queueDrawCircle(
			SCDrawingDefines.copySCPointWFToSCPointW(originalVertextCircle),
			(4 * distance).toInt(),
			mIsFill,
			0,
			(2 * Math.PI * 10000).toInt(),
			drawManager.mTopOffset * 4,
			drawManager.mTopOffset * 4,
			drawManager.mMaterialID,
			drawManager.mPageNum,
			drawManager.mVisibleSize.width * 4,
			drawManager.mVisibleSize.height * 4,
			mShapeOption,
			sendData,
			SCDataModelBean.getNextEntityID(true),
			LoginManager.getUserId().toLong()
		)
	}
}
