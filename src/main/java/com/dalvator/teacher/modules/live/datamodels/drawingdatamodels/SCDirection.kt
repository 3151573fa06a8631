/*
 * Lists four directions: up, down, left and right, with no extra data.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

/**
 * sc direction.
 * 画笔可以移动的方向
 */
enum class SCDirection {

    UP,
    DOWN,
    LEFT,
    RIGHT

}
