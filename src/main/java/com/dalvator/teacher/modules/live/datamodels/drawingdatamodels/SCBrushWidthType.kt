package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

/**
 * 画笔宽度
 */
enum class SCBrushWidthType private constructor(var brushWidthType: Int) {

    /**
     * Not Width UnKnown
     */
    BRUSH_WIDTH_UNKNOWN(0),

    /**
     * Not Width for BrushModeGrid
     */
    BRUSH_WIDTH_GRID(1),

    /**
     * Not Width for BrushModeDash
     */
    BRUSH_WIDTH_DASH(2),

    BRUSH_WIDTH_NORMAL(3),

    /**
     * For LINE, HIGHLIGHTER and DASH modes, this value divides visibleDrawingWidth, so a larger
     * value gives a thinner stroke.
     */
    BRUSH_WIDTH_HIGHLIGHT_MAX_BIG(20),

    BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG(27),

    BRUSH_WIDTH_HIGHLIGHT(41),

    BRUSH_WIDTH_HIGHLIGHTS_SMALL(82),

    BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL(123)

}
