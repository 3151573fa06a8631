/*
 * Holds one brush-setting entry, where isSelected and brushColor are mutable and default to false
 * and null.
 */
package com.dalvator.teacher.modules.live.stub.writing

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor

data class SCBrushSettingItemModel(
        val type: Int,
        val curType: Int,
        var isSelected: Boolean = false,
        var brushColor: SCBrushColor? = null
)
