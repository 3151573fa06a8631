/*
 * A pick from the shape panel becomes a new SCShapeDescription with a fresh entity id. It is
 * handed with the shape code to the drawing layout's draw manager, and then the panel is hidden.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.panels.shape.SCShapeImageBean
import com.dalvator.teacher.modules.live.panels.shape.SCShapeToolsInterface

/**
 * Takes the shape picked in the shape tools panel and makes it the drawing layout's current
 * shape, described by the panel's settings (sides, rows and columns, triangle angles, image).
 */
class SCBroadCastShapeToolsInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                     private val mPropertyService: SCBroadCastPropertyService) : SCShapeToolsInterface {

    override fun shapeToolsPanelCallBack(shapeData: SCShapeImageBean) {
        // getNextEntityID(true) gives each placed shape its own id. The image prefers
        // drawImagePath and falls back to path when that is null. Both triangle angles are turned
        // into Float.
        val description = SCShapeDescription(SCDataModelBean.getNextEntityID(true),
                mNumOfSides = shapeData.polygonNumber,
                mImageUrl = shapeData.drawImagePath ?: shapeData.path,
                mImageCode = shapeData.code,
                mVerticalCount = shapeData.rowNumber,
                mHorizontalCount = shapeData.columnsNumber,
                mAngleOne = shapeData.angleOfTriangle1.toFloat(),
                mAngleTwo = shapeData.angleOfTriangle2.toFloat())
        mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.changeShape(shapeData.code, description)
        // With mShapeLayout null there is no panel to hide, and the call is skipped.
        mPropertyService.mShapeLayout?.visibility = android.view.View.GONE
    }
}
