/*
 * Builds and redraws a filled arrow for shape types 1010 to 1016, defined by two vertices: the tip
 * first and the tail second. initGraph places both vertices at fractions of the visible canvas
 * chosen by the type, then calls recalculatePositionalVariables and drawGraph. drawGraph rebuilds
 * the outline on every call from the current vertex positions. It finds the axis angle, lays the
 * corners out in an unrotated frame around the tip and tail, rotates each corner into place, and
 * passes the closed point list to the draw manager's line queue. Types 1010 to 1013 get a shaft of
 * fixed width, while 1014 to 1016 get a shaft that widens from tail to head in step with the axis
 * length.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import kotlin.math.PI
import kotlin.math.atan2

class SCShapeFillArrow(shapeType: Int) : SCShapeGeneric(shapeType) {
    /**
     * Multiplied by 1.5 in drawGraph, giving the 7.5 units by which each side of the head juts out
     * past the shaft.
     */
    private val mMultiPadding = 5
    /**
     * Full shaft width for types 1010 to 1013; integer division halves it to 4 units on each side
     * of the axis.
     */
    private val mArrowTailWidth = 8
    /**
     * Head depth from the tip. In the fixed-width branch integer division halves it to 16; the
     * tapered branch uses only its ratio to mArrowTailWidth, 33/8 = 4.125.
     */
    private val mArrowHeight = 33
    /**
     * Amount the tapered arrows' head-end shaft width grows per unit of axis length, added on top
     * of mDirectionTailBaseWidth.
     */
    private val mDirectionMuti = 0.02631579f
    private val mMaxDirectionTailWidth = 15f
    /**
     * Tail-end width of the tapered arrows; integer division halves it to 1 unit on each side of
     * the axis.
     */
    private val mDirectionTailBaseWidth = 2

    /**
     * Midpoint of tip and tail, or the origin with fewer than two vertices; for example, tip
     * (100,50) and tail (100,150) give (100,100).
     */
    override fun axisPoint(): SCPointWF {
        if (mArrayOfVertices.size < 2) {
            return SCPointWF(0f, 0f)
        }
        return SCPointWF((mArrayOfVertices[0].mCurrPoint.x + mArrayOfVertices[1].mCurrPoint.x)/2,
                (mArrayOfVertices[0].mCurrPoint.y + mArrayOfVertices[1].mCurrPoint.y)/2)
    }

    /**
     * A type outside 1010 to 1016 adds no vertices, so the drawGraph call at the end returns
     * straight after its base call.
     */
    override fun initGraph(drawManager: SCDrawManager) {
        super.initGraph(drawManager)
        // 第一个顶点为箭尖，第二个顶点为箭尾
        when (mShapeType) {
            // 1010 and 1014 put the tip at a third of the height and the tail at half height,
            // straight below it; 1011 swaps the two.
            1010 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*2).toFloat()/6)))
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*3).toFloat()/6)))
            }
            1011 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*3).toFloat()/6)))
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*2).toFloat()/6)))
            }
            // 1012 and 1013 put both points on the quarter-height line, at 2/6 and 3/6 of the
            // width; 1012 has the tip on the left and 1013 on the right.
            1012 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF((drawManager.mVisibleSize.width*2).toFloat()/6,
                        drawManager.mVisibleSize.height.toFloat()/4)))
                mArrayOfVertices.add(SCVertex(SCPointWF((drawManager.mVisibleSize.width*3).toFloat()/6,
                        drawManager.mVisibleSize.height.toFloat()/4)))
            }
            1013 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF((drawManager.mVisibleSize.width*3).toFloat()/6,
                        drawManager.mVisibleSize.height.toFloat()/4)))
                mArrayOfVertices.add(SCVertex(SCPointWF((drawManager.mVisibleSize.width*2).toFloat()/6,
                        drawManager.mVisibleSize.height.toFloat()/4)))
            }
            1014 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*2).toFloat()/6)))
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*3).toFloat()/6)))
            }
            // 1015 and 1016 keep the tip at (w/2, h/3) and move the tail to half height at 2/3 or
            // 1/3 of the width, which gives a slanted axis.
            1015 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*2).toFloat()/6)))
                mArrayOfVertices.add(SCVertex(SCPointWF((drawManager.mVisibleSize.width*2).toFloat()/3,
                        (drawManager.mVisibleSize.height*3).toFloat()/6)))
            }
            1016 -> {
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/2,
                        (drawManager.mVisibleSize.height*2).toFloat()/6)))
                mArrayOfVertices.add(SCVertex(SCPointWF(drawManager.mVisibleSize.width.toFloat()/3,
                        (drawManager.mVisibleSize.height*3).toFloat()/6)))
            }
        }
        recalculatePositionalVariables()
        // The first draw passes sendData = true, which drawGraph forwards to queueDrawLine.
        drawGraph(drawManager, sendData = true, removeSupplementViews = false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean) {
        super.drawGraph(drawManager, sendData, removeSupplementViews)
        if (mArrayOfVertices.size == 0) {
            return
        }
        // Both points get the same horizontal zoom offset, scaled by the inverse zoom; the y
        // offset passed is 0.
        var firstPoint = mArrayOfVertices[0].mCurrPoint
                .newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale.toFloat())
        var secondPoint = mArrayOfVertices[1].mCurrPoint
                .newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1 / drawManager.mZoomScale.toFloat())
        // 箭头轴线相对竖直方向的旋转角
        val radianAngleVertical = atan2(secondPoint.y - firstPoint.y, secondPoint.x - firstPoint.x) -
                atan2(-1.0, 0.0) - PI
        val radianAngle = radianAngleVertical.toFloat()
        // Read only by the tapered branch, where it sets the head-end shaft width.
        val axisLength = SCDrawingDefines.distanceBetween(firstPoint, secondPoint)
        val scPointWArray = ArrayList<SCPointW>()
        var pointRotation: SCPointWF
        // Tail corners are rotated about the tail and head corners about the tip, so the arrow
        // keeps its size in any direction.
        if (mShapeType >= 1010 && mShapeType <= 1013) {
            var point = SCPointWF(secondPoint.x - mArrowTailWidth/2, secondPoint.y)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, secondPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尾端左侧点

            point = SCPointWF(secondPoint.x + mArrowTailWidth/2, secondPoint.y)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, secondPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尾端右侧点

            // With integer halves, the shaft meets the head 4 units beside the axis and 16 units
            // from the tip; the head corners sit 11.5 units out at the same depth.
            point = SCPointWF(firstPoint.x + mArrowTailWidth/2, firstPoint.y + mArrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 箭杆与尖部相接的右侧点

            point = SCPointWF(firstPoint.x + mArrowTailWidth/2 + mMultiPadding*1.5f, firstPoint.y + mArrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尖部右侧点

            // The tip is the pivot for the head corners, so it is added without rotation.
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(firstPoint))// 尖端点

            point = SCPointWF(firstPoint.x - mArrowTailWidth/2 - mMultiPadding*1.5f, firstPoint.y + mArrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尖部左侧点

            point = SCPointWF(firstPoint.x - mArrowTailWidth /2, firstPoint.y + mArrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 箭杆与尖部相接的左侧点

            point = SCPointWF(secondPoint.x - mArrowTailWidth/2, secondPoint.y)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, secondPoint, radianAngle)
            // Repeats the first corner to close the outline, so the list holds 8 points for 7
            // corners.
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 回到尾端左侧点，闭合图形
            // Each call draws a new entity id from SCDataModelBean.getNextEntityID and tags it
            // with the logged-in user's id.
            drawManager.queueDrawLine(scPointWArray, drawManager.mVisibleSize.width*4, drawManager.mVisibleSize.height*4, drawManager.mTopOffset*4, drawManager.mTopOffset*4,
                    drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), 1)
            scPointWArray.clear()
        } else if (mShapeType >= 1014 && mShapeType <= 1016) {
            // The tail corners sit only 1 unit beside the axis, so the shaft widens from the tail
            // toward the head.
            var point = SCPointWF(secondPoint.x - mDirectionTailBaseWidth/2, secondPoint.y)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, secondPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尾端左侧点

            point = SCPointWF(secondPoint.x + mDirectionTailBaseWidth/2, secondPoint.y)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, secondPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尾端右侧点

            // Example: axisLength 200 gives 2 + 200 × 0.02631579 ≈ 7.26; the cap of 15 takes over
            // once axisLength reaches about 494.
            var directionTailToHead = mDirectionTailBaseWidth + axisLength * mDirectionMuti
            directionTailToHead = if (directionTailToHead > mMaxDirectionTailWidth) mMaxDirectionTailWidth else directionTailToHead
            // Keeps the head in the same proportion as the fixed-width arrow: about 4.125 × 7.26 ≈
            // 29.96, so the head base sits about 14.98 from the tip.
            val arrowHeight = mArrowHeight.toFloat()/mArrowTailWidth * directionTailToHead

            point = SCPointWF(firstPoint.x + directionTailToHead/2, firstPoint.y + arrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 箭杆与尖部相接的右侧点

            // The head corners still jut 7.5 units past the shaft, for example 3.63 + 7.5 ≈ 11.13
            // from the axis.
            point = SCPointWF(firstPoint.x + directionTailToHead/2 + mMultiPadding*1.5f, firstPoint.y + arrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尖部右侧点

            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(firstPoint))// 尖端点

            point = SCPointWF(firstPoint.x - directionTailToHead/2 - mMultiPadding*1.5f, firstPoint.y + arrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 尖部左侧点

            point = SCPointWF(firstPoint.x - directionTailToHead/2, firstPoint.y + arrowHeight/2)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, firstPoint, radianAngle)
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 箭杆与尖部相接的左侧点

            point = SCPointWF(secondPoint.x - mDirectionTailBaseWidth/2, secondPoint.y)
            pointRotation = SCShapeGeneric.newPointAfterRotation(point, secondPoint, radianAngle)
            // Closes the outline the same way as the fixed-width branch, back at the first tail
            // corner.
            scPointWArray.add(SCDrawingDefines.copySCPointWFToSCPointW(pointRotation))// 回到尾端左侧点，闭合图形
            drawManager.queueDrawLine(scPointWArray, drawManager.mVisibleSize.width*4, drawManager.mVisibleSize.height*4, drawManager.mTopOffset*4, drawManager.mTopOffset*4,
                    drawManager.mMaterialID, drawManager.mPageNum, mShapeOption, true, sendData, SCDataModelBean.getNextEntityID(true), LoginManager.userId.toLong(), 1)
            scPointWArray.clear()
        }
    }
}
