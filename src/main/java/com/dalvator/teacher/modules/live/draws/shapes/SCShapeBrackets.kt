/*
 * Draws a bracket-like shape from two endpoints: a main segment joining them and, for shape types
 * 1007 and 1008, a short tick at each endpoint. initGraph places the two vertices, refreshes
 * positional data and draws once with sendData true. adjustVertex then moves the focused vertex
 * only vertically. drawGraph turns the current points into line segments queued on the draw
 * manager, each with a fresh entity ID and the logged-in user's ID. The axis point is the midpoint
 * of the two endpoints.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.atan2

class SCShapeBrackets(shapeType: Int) : SCShapeGeneric(shapeType) {

	// 括号两端短线的长度因子
	private val mMultiPadding = 4

	// 两个端点的中点
	override fun axisPoint(): SCPointWF {
		// Needs both vertices. Until initGraph has added them, the axis falls back to the origin.
		return if (mArrayOfVertices.size < 2) {
			SCPointWF(0f, 0f)
		} else SCPointWF(
			(mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x) / 2,
			(mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y) / 2
		)
	}

	// 添加两个端点
	override fun initGraph(drawManager: SCDrawManager) {
		super.initGraph(drawManager)

		// First endpoint is horizontally centred, one third of the way down the visible area.
		// Example: a 900x600 view gives (450, 200).
		mArrayOfVertices.add(
			SCVertex(
				SCPointWF(
					drawManager.mVisibleSize.width / 2f,
					drawManager.mVisibleSize.height.toFloat() / 3,
				)
			)
		)

		// Second endpoint sits straight below the first. height / 3 is integer division before 100
		// is added, so a 600-high view gives y = 300 and a 601-high view also gives y = 300.
		mArrayOfVertices.add(
			SCVertex(
				SCPointWF(
					drawManager.mVisibleSize.width / 2f,
					(drawManager.mVisibleSize.height / 3 + 100).toFloat(),
				)
			)
		)

		// Positional data must be refreshed after the vertices are added and before the first
		// draw. The draw passes sendData true on to every segment it queues.
		recalculatePositionalVariables()
		drawGraph(drawManager, true, false)
	}

	override fun adjustVertex(xOffset: Float, yOffset: Float) {
		// 两个点只能在上下方向上调整
		if (mIndexOfFocusedVertex >= 0 && mIndexOfFocusedVertex < mArrayOfVertices.size) {
			// x is never changed, and y is rebuilt from mOriginalPoint instead of being
			// accumulated. So yOffset is the full offset from the original point, not an
			// increment. A focus index of -1 or one past the end is ignored.
			mArrayOfVertices[mIndexOfFocusedVertex].mCurrPoint.y =
				mArrayOfVertices[mIndexOfFocusedVertex].mOriginalPoint.y + yOffset

			recalculatePositionalVariables()
		}
	}

	override fun drawGraph(
		drawManager: SCDrawManager,
		sendData: Boolean,
		removeSupplementViews: Boolean,
	) {
		// The base drawing runs first. This method returns early only when the vertex list is
		// empty.
		super.drawGraph(drawManager, sendData, removeSupplementViews)

		if (mArrayOfVertices.size == 0) {
			return
		}

		// first endpoint
		val pointFVertextFoot = mArrayOfVertices[0].mCurrPoint.newPointOffsetBy(
			drawManager.mZoomedOffsetX.toFloat(), 0f, 1f / drawManager.mZoomScale
		)

		// second endpoint
		val pointFVertextFoot1 = mArrayOfVertices[1].mCurrPoint.newPointOffsetBy(
			drawManager.mZoomedOffsetX.toFloat(), 0f, 1f / drawManager.mZoomScale
		)

		// 连接两个端点的主线
		val pointsLine = arrayListOf<SCPointW>()
		// Both endpoints are shifted by the zoomed X offset alone, with a Y offset of 0, and
		// scaled by 1 / mZoomScale. They are then copied into the integer point list.
		pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVertextFoot))
		pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVertextFoot1))

		// Visible size and top offset are passed multiplied by 4, the same scale used for every
		// segment this shape queues. Each segment gets its own entity ID.
		drawManager.queueDrawLine(
			pointsLine,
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

		// The same list is reused for each tick. It is emptied after every queued segment so that
		// the next one holds exactly two points.
		pointsLine.clear()

		// 主线相对竖直方向的旋转角度
		val angle = (atan2(
			pointFVertextFoot1.y - pointFVertextFoot.y,
			pointFVertextFoot1.x - pointFVertextFoot.x
		) - atan2(
			-1.0,
			0.0
		) + Math.PI).toFloat()

		// atan2(-1, 0) is -π/2, so angle = main-line direction + 3π/2. In the default layout the
		// second point is straight below the first, so the direction is π/2 and the angle is 2π, a
		// full turn. If the second point is dragged above the first, the direction is -π/2 and the
		// angle becomes π. Type 1007 moves the tick ends +8 in x before they are rotated.
		if (mShapeType == 1007) {
			val pointFVec1 = SCPointWF(
				pointFVertextFoot.x + 2 * mMultiPadding,
				pointFVertextFoot.y
			)

			val pointFVec2 = SCPointWF(
				pointFVertextFoot1.x + 2 * mMultiPadding,
				pointFVertextFoot1.y
			)

			// Each tick end is rotated about its own endpoint as the pivot, using the shared
			// angle.
			val pointFVec3 = newPointAfterRotation(pointFVec1, pointFVertextFoot, angle)
			val pointFVec4 = newPointAfterRotation(pointFVec2, pointFVertextFoot1, angle)

			//绘制第一个端点处的短线
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVertextFoot))
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVec3))

			drawManager.queueDrawLine(
				pointsLine,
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
			pointsLine.clear()

			//绘制第二个端点处的短线
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVertextFoot1))
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVec4))

			drawManager.queueDrawLine(
				pointsLine,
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
			pointsLine.clear()
		} else if (mShapeType == 1008) {
			// Same as type 1007, but the tick offset is -8 in x. Any other shape type draws only
			// the main line.
			val pointFVec1 = SCPointWF(
				pointFVertextFoot.x - 2 * mMultiPadding,
				pointFVertextFoot.y
			)

			val pointFVec2 = SCPointWF(
				pointFVertextFoot1.x - 2 * mMultiPadding,
				pointFVertextFoot1.y
			)

			val pointFVec3 = newPointAfterRotation(pointFVec1, pointFVertextFoot, angle)
			val pointFVec4 = newPointAfterRotation(pointFVec2, pointFVertextFoot1, angle)

			//绘制第一个端点处的短线
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVertextFoot))
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVec3))

			drawManager.queueDrawLine(
				pointsLine,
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
			pointsLine.clear()

			//绘制第二个端点处的短线
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVertextFoot1))
			pointsLine.add(SCDrawingDefines.copySCPointWFToSCPointW(pointFVec4))

			drawManager.queueDrawLine(
				pointsLine,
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
			pointsLine.clear()
		}
	}
}
