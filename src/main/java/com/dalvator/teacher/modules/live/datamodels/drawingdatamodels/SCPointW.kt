/*
 * Stores an integer stroke point with extra per-point fields, and offers a way to shift and zoom
 * it while keeping those fields.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

data class SCPointW(var x: Int,
                    var y: Int,
                    // 笔锋使用的,
                    var cid: Int = 0,
                    // 笔锋使用的
                    var force: Float = 0f,
                    // 笔锋使用的
                    var createTime: Long = 0,
                    // 笔锋使用的
                    var speed: Float = 0f,
                    // 笔锋使用的
                    var mode: Int = -1) {

    fun newPointOffsetBy(deltaX: Int, deltaY: Int, zoomScale: Float): SCPointW {
        // A zoom below 0.01 returns this same instance, unmoved. Otherwise the point is shifted,
        // then scaled and cut toward zero: (10 + 3) * 1.5 = 19.5 gives 19.
        if (zoomScale < 0.01) return this
        return SCPointW(((x + deltaX) * zoomScale).toInt(), ((y + deltaY) * zoomScale).toInt(), cid, force, createTime, speed, mode)
    }
}
