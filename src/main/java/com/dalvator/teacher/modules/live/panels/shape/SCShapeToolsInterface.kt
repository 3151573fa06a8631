/*
 * Callback contract that hands an SCShapeImageBean back from the shape tools panel.
 */
package com.dalvator.teacher.modules.live.panels.shape

interface SCShapeToolsInterface {
    fun shapeToolsPanelCallBack(shapeData: SCShapeImageBean)
}
