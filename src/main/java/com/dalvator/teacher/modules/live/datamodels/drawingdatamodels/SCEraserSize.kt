/*
 * Five eraser sizes, declared from smallest to largest.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

enum class SCEraserSize {
    ERASER_SIZE_SMALL,
    ERASER_SIZE_MEDIUM,
    ERASER_SIZE_BIG,
    ERASER_SIZE_EVEN_BIG,
    ERASER_SIZE_MAX_BIG
}
