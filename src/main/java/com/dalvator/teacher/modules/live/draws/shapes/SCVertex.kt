/*
 * Holds one draggable vertex of a shape: a fixed original point, and a current point derived from
 * it by drag offsets or by rotation. A hit test ignores hidden vertices.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF

class SCVertex {

    var mOriginalPoint: SCPointWF = SCPointWF(0.0f,0.0f)// 原始的顶点
    var mCurrPoint: SCPointWF = SCPointWF(0.0f,0.0f)// 实时的顶点 应该由上面那个顶点来影响自身位置 所以应该理解是关联的 而不是绝对的

    var mInfluenceEdge = SCDrawingDefines.visibleDrawingWidth / 30.0 // 顶点影响的范围半径
    var mShowImage = true

    fun closeToPoint(testPoint: SCPointWF): Boolean {
        return this.mShowImage && (SCDrawingDefines.distanceBetween(testPoint, this.mCurrPoint) < mInfluenceEdge)
    }

    constructor()
    /**
     * Each point gets its own copy, so in-place edits of mCurrPoint never change mOriginalPoint or
     * the caller's point.
     */
    constructor(pointF: SCPointWF, showImage: Boolean = true) {
        mOriginalPoint = SCPointWF(pointF.x,pointF.y)
        mCurrPoint = SCPointWF(pointF.x,pointF.y)
        mShowImage = showImage
    }

    fun rotationByOriginalPointWithAngle(angle:Float, axis: SCPointWF) {
        // 将原始顶点绕 axis 旋转 angle 得到实时的顶点
        mCurrPoint = SCShapeGeneric.newPointAfterRotation(mOriginalPoint,axis,angle)
    }
}
