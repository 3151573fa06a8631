/*
 * Kinds of path step: move, straight line, quadratic curve and cubic curve.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

enum class SCLineMovementType {
    MOVE_TO,
    LINE_TO,
    QUAD_TO,
    CUBIC_TO
}
