package com.dalvator.teacher.modules.live.draws

import android.util.Size
import android.widget.RelativeLayout
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.PlayCardBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusActionVideoPPT
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCircle
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathImage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import java.util.ArrayList

class SCDrawManager {
    private var mMaterialID: Long = 0
    private var mPageNum: Int = 0
    private var mTopOffset: Int = 0
    private var mSaveRestoreManager = SCDrawSaveRestoreManager()
    private var mZoomedOffsetX = 0
    private var mNeedVisibleSize = Size(0, 0)
    private var mZoomScale = 1f

    companion object {
        private const val VIDEO_CARD_INDEX = 3
    }

    /**白板*/
    private var mVisibleSize = Size(
        SCDrawingDefines.visibleDrawingWidth,
        SCDrawingDefines.visibleDrawingHeight
    )

    lateinit var mDataSource: SCDrawDataSourceInterface
    lateinit var mMainSketchDrawBoard: SCDrawSketchView
    lateinit var mTemporalSketchDrawBoard: SCDrawTemporalView
    lateinit var mBackImageLayout: SCDrawBackgroundLayout


    /**
     * The material is switched before the page, so the page turn applies to the new material. The
     * turn records mPageNum as read at that moment as its source page.
     */
    private fun adjustMaterialOrPage(drawAction: SCDrawingAction) {
        if (drawAction.mMaterialID != mMaterialID) {
            val drawSelectMaterial = SCDrawingActionSelectMaterial()
            drawSelectMaterial.mMaterialID = drawAction.mMaterialID
            drawSelectMaterial.mOriginatorUserID = drawAction.mOriginatorUserID
            internalSelectMaterial(drawSelectMaterial)
        }
        if (drawAction.mPageNum != mPageNum) {
            val drawTurnPage = SCDrawingActionTurnPage()
            drawTurnPage.mMaterialID = drawAction.mMaterialID
            drawTurnPage.mPageNum = mPageNum
            drawTurnPage.mToPresentingPageNum = drawAction.mPageNum
            internalDrawTurnPage(drawTurnPage)
        }
    }


    /**
     * Returns 0 when there are no paths or background elements. Circle and image bottoms are
     * truncated to Int.
     */
    fun getMaxDrawingYOffset(): Int {
        var maxYOffset = 0
        for (path in mDataSource.reservoirDrawingPaths()) {
            if (path is SCPathLine) {
                if (maxYOffset < path.maxY) {
                    maxYOffset = path.maxY
                }
            } else if (path is SCPathCalligraphy) {
                if (maxYOffset < path.maxY) {
                    maxYOffset = path.maxY
                }
            } else if (path is SCPathCircle) {
                if (maxYOffset < path.rectF.bottom) {
                    maxYOffset = path.rectF.bottom.toInt()
                }
            } else if (path is SCPathImage) {
                if (maxYOffset < path.rectF.bottom) {
                    maxYOffset = path.rectF.bottom.toInt()
                }
            }
        }

        for (element in mDataSource.reservoirBackgroundElements()) {
            // Example: top 100 with height 50 gives 150.
            if (maxYOffset < element.mTopLeftY + element.mHeight) {
                maxYOffset = element.mTopLeftY + element.mHeight
            }
        }

        return maxYOffset
    }

    /*-------------------------- 画布清理 --------------------------*/

    fun cleanSketchView() {
        // The save/restore stack is cleared together with the wipe.
        mSaveRestoreManager.clearStack()
        mMainSketchDrawBoard.redrawPaths(
            ArrayList(),
            mTopOffset,
            _hide = true,
            _strict = true,
            originX = mZoomedOffsetX,
            scale = mZoomScale
        )
    }

    private fun repositionTemporalDrawing(xOffset: Int, yOffset: Int) {
        // The temporal board is sized from mNeedVisibleSize, not mVisibleSize; the margins
        // position it.
        val layoutParams = RelativeLayout.LayoutParams(
            mNeedVisibleSize.width, mNeedVisibleSize.height
        )
        layoutParams.leftMargin = xOffset
        layoutParams.topMargin = yOffset
        mTemporalSketchDrawBoard.layoutParams = layoutParams
    }

    /**
     * Returns the first element whose mTag matches, or null.
     */
    private fun findRightForegroundElement(elementID: Long): SCDrawingElement? {
        for (element in mDataSource.reservoirForegroundElements()) {
            if (element.mTag == elementID) {
                return element
            }
        }
        return null
    }

    /**********************播放视频卡*****************************/
    fun playVideoCard(videoUrl: String, baseUrl: String) {
        val drawPathID = SCDataModelBean.getNextEntityID(true)
        // An existing PlayCardBean is reused; its path ID and top index are overwritten.
        if (SCDataModelBean.mPlayCardBean == null) {
            SCDataModelBean.mPlayCardBean = PlayCardBean()
        }

        SCDataModelBean.mPlayCardBean?.mPlayerDrawPathId = drawPathID
        SCDataModelBean.mPlayCardBean?.mPlayerTopIndex = VIDEO_CARD_INDEX

        // Width and height are scaled by zoom and then ×4. Example: width 1000 at zoom 1.5 gives
        // 6000. The top offset is ×4 but not zoom-scaled.
        queueDrawingPlayVideoCard(
            mMaterialID,
            mPageNum,
            (mVisibleSize.width * mZoomScale * 4).toInt(),
            (mVisibleSize.height * mZoomScale * 4).toInt(),
            mTopOffset * 4,
            LoginManager.getUserId().toLong(),
            drawPathID,
            videoUrl,
            listOf(),
            baseUrl
        )
    }

    fun onVideoCardResume() {
        getVideoCard()?.backToResume()
    }

    fun onVideoCardPause() {
        getVideoCard()?.backToPause()
    }

    fun releaseVideoCard() {
        getVideoCard()?.release()
    }

    /**
     * Fills the layer and element geometry in place and returns the same action. The layer uses
     * the same ×4 scaling as video cards. The element spans the full layer width, and its height
     * keeps the PPT view's aspect ratio. If there is no PPT view, the element size is left as it
     * was.
     */
    fun playPPTVideoFragment(action: SCStatusActionVideoPPT): SCStatusActionVideoPPT {
        action.layerWidth = (mVisibleSize.width * mZoomScale * 4).toInt()
        action.layerHeight = (mVisibleSize.height * mZoomScale * 4).toInt()
        val pptPlayView = mBackImageLayout.getPPTPlayView()
        pptPlayView?.let {
            action.elementWidth = action.layerWidth
            // Example: layerWidth 4000 with a 640×360 view gives 4000 × 0.5625 = 2250.
            action.elementHeight =
                (action.layerWidth * (pptPlayView.height / pptPlayView.width.toDouble())).toInt()
        }
        action.elementOriginX = 0
        action.elementOriginY = 0
        return action
    }
}
