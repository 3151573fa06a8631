package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.Path
import kotlin.math.max
import kotlin.math.min

/**
 * One stroke of the board: the drawn Path with the points it was made from (mOriginPath, in
 * drawing coordinates), its brush and id, and the y range it covers for redrawing.
 * The base draws the points as a polyline; SCPathLine and SCPathCalligraphy smooth them.
 */
abstract class SCPath(open val opt: SCBrushOpt, open val pathId: Long) : Path() {

    val mOriginPath = ArrayList<SCPointWF>()

    val mOriginSCPointWFPath: ArrayList<SCPointWF>
        get() = mOriginPath

    var lastX = 0f
    var lastY = 0f

    @JvmField
    var minY = Int.MAX_VALUE

    @JvmField
    var maxY = Int.MIN_VALUE

    /** Set when the path changed since the board last drew it. */
    @JvmField
    var dirtyFlag = true

    fun getMinY(): Int = minY

    fun getMaxY(): Int = maxY

    fun getDirtyFlag(): Boolean = dirtyFlag

    fun setDirtyFlag(dirty: Boolean) {
        dirtyFlag = dirty
    }

    open fun isBezierAble(): Boolean = false

    open fun isMergeAble(path: SCPath): Boolean = false

    open fun initPath(pointList: ArrayList<SCPointWF>?) {
        pointList?.forEach {
            if (mOriginPath.isEmpty()) moveTo(it.x, it.y) else lineTo(it.x, it.y)
            mOriginPath.add(it)
            lastX = it.x
            lastY = it.y
            minY = min(lastY.toInt() - 1, minY)
            maxY = max(lastY.toInt() + 1, maxY)
        }
    }
}
