package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

enum class SCPenWidthType(var penWidthType: Int) { //  wide: 粗; normal: 标准
    /**
     * SCPathLineBrushContent halves its width only for NORMAL.
     */
    PEN_WIDTH_NORMAL(0),
    PEN_WIDTH_WIDE(1)

}
