/*
 * Holds a zoom within a page; its trace writes size and scale but not the anchor point, and
 * mZoomScale starts at 1000.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

class SCDrawingActionPageZoom : SCDrawingAction(actionType = SCAction.DRAWING_ZOOM_WITHIN_PAGE) {
    var mAnchorPointX = 0
    var mAnchorPointY = 0
    var mDrawingWidth = 0
    var mDrawingHeight = 0
    var mZoomScale = 1000

    override fun toString(): String {
        return "[$mDrawingIndex,$mActionType,$mMaterialID,$mPageNum,$mDrawingWidth,$mDrawingHeight,$mZoomScale,$mOriginatorUserID]"
    }
}
