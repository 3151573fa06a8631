package com.dalvator.teacher.modules.live.panels.shape

/**
 * Shape categories in the shape toolbox (形状工具箱).
 */
enum class SCShapeType {
    SHAPE_TYPE_MATH,        //数学形状
    SHAPE_TYPE_PHYSICS,     //物理形状
    SHAPE_TYPE_CHEMISTRY,   //化学形状
    SHAPE_TYPE_BASIC,       //基本形状
    SHAPE_TYPE_MUSIC,       //音乐形状
}
