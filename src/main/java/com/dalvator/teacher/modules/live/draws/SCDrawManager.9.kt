package com.dalvator.teacher.modules.live.draws

import android.os.Handler
import android.os.Looper
import android.util.Size
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionCutImagePortion
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawCircle
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionEraseBlackBoard
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionVideoCard
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionCleanPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionPageZoom
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionRestore
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCInnerChalkContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.videocard.SCVideoCardItem

/**
 * Queues drawing instructions and replays them one by one on the main thread. Sender coordinates
 * are scaled to the local visible width, and the local scroll offset is kept in line with the
 * sender's.
 */
class SCDrawManager {

    var mMaterialID: Long = 0
    var mPageNum: Int = 0
    var mTopOffset: Int = 0

    /**
     * This is subtracted from zoomed x when deciding whether a line point is on screen.
     */
    private var mZoomedOffsetX: Int = 0

    // 尚未执行的绘图指令
    private var mArrayOfPendingDrawingActions: ArrayList<SCDrawingAction> = ArrayList()

    // 尚未提交的触摸点
    private var mArrayOfPathsNotYetCommitted: ArrayList<SCPath> = ArrayList()
    val arrayOfEraserNotCommit: ArrayList<SCPath> = ArrayList()

    // 保存对于指定的画布区域
    var mNeedVisibleSize: Size = Size(0, 0)

    // 缩放
    private var mZoomScale: Float = 1.0f

    // 可见绘图区域尺寸
    var mVisibleSize: Size =
        Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    // 上下移动指令
    fun queueMoveUpDownInstruction(
        materialID: Long, pageNum: Int,
        drawWidth: Int, drawHeight: Int,
        topOffset: Int, totalSum: Int,
        deltaOffsetX: Int, deltaOffsetY: Int,
        isDeltaMode: Boolean, userID: Long
    ) {
        val drawAction = SCDrawingActionMoveUpDown()
        drawAction.mMaterialID = materialID
        drawAction.mPageNum = pageNum
        drawAction.mTopOffset = topOffset
        drawAction.mTotalSum = totalSum
        drawAction.mDeltaOffsetX = deltaOffsetX
        drawAction.mDeltaOffsetY = deltaOffsetY
        drawAction.mIsDeltaMode = isDeltaMode
        drawAction.mDrawingWidth = drawWidth
        drawAction.mDrawingHeight = drawHeight
        drawAction.mOriginatorUserID = userID

        enqueueDrawAction(drawAction)
    }

    // 选择资料并翻页
    fun queueSelectMaterialInstruction(materialID: Long,pageNum: Int,userID: Long) {
        val drawAction = SCDrawingActionSelectMaterial()
        drawAction.mMaterialID = materialID
        drawAction.mOriginatorUserID=userID
        enqueueDrawAction(drawAction)


        // The material is selected before the page turn is queued, so the turn always applies to
        // the newly selected material.
        val dra = SCDrawingActionTurnPage()
        dra.mMaterialID=materialID
        dra.mToPresentingPageNum=pageNum
        dra.mOriginatorUserID=userID
        enqueueDrawAction(dra)
    }

    fun queueCleanPageInstruction(materialID: Long, pageNum: Int) {
        val drawAction = SCDrawingActionCleanPage()
        drawAction.mMaterialID = materialID
        drawAction.mPageNum = pageNum

        enqueueDrawAction(drawAction)
    }

    // 绘制图片资源
    fun queueDrawImageInstruction(
        materialID: Long, pageNum: Int,
        imageURL: String, drawWidth: Int, drawHeight: Int,
        imageWidth: Int, imageHeight: Int, nameTagHeight: Int, topOffset: Int,
        homeworkID: Long, creatorUserID: Long, sendUserID: Long,
        imageLayerIndex: Int, imageCode: Int,
        radian: Int,
        topLeftX: Int, topLeftY: Int, drawPathID: Long, needScrollPage: Boolean = true, titleText: String?, isLocalFile: Boolean = false
    ) {

        val drawImage = SCDrawActionDrawImage()
        drawImage.mMaterialID = materialID
        drawImage.mPageNum = pageNum
        drawImage.mImageUrlPath = imageURL
        drawImage.mDrawingWidth = drawWidth
        drawImage.mDrawingHeight = drawHeight
        drawImage.mImageWidth = imageWidth
        drawImage.mImageHeight = imageHeight
        drawImage.mNameTagHeight = nameTagHeight
        drawImage.mTopOffset = topOffset
        drawImage.mHomeworkID = homeworkID
        drawImage.mCreatorUserID = creatorUserID
        drawImage.mSenderUserID = sendUserID
        drawImage.mImageLayerIndex = imageLayerIndex
        drawImage.mImageCode = imageCode
        drawImage.mRadian = radian
        drawImage.mTopLeftX = topLeftX
        drawImage.mTopLeftY = topLeftY
        drawImage.mDrawPathID = drawPathID
        drawImage.mNeedScrollPage = needScrollPage
        // A null title is stored as an empty string.
        drawImage.mTitleText = titleText ?: ""
        drawImage.mIsLocalFile = isLocalFile

        enqueueDrawAction(drawImage)
    }

    fun queueDrawingCutImagePortion(
        materialID: Long, pageNum: Int,
        imageX: Int, imageY: Int,
        imageWidth: Int, imageHeight: Int,
        endingImageX: Int, endingImageY: Int,
        drawingWidth: Int, drawingHeight: Int,
        topIndex: Int, isTopUp: Boolean,
        topUpSeqNum: Long, userID: Long,
        drawPathID: Long, imageURL: String
    ) {
        val drawCutImagePortion = SCDrawActionCutImagePortion()
        drawCutImagePortion.mMaterialID = materialID
        drawCutImagePortion.mPageNum = pageNum
        drawCutImagePortion.mImageX = imageX
        drawCutImagePortion.mImageY = imageY
        drawCutImagePortion.mImageWidth = imageWidth
        drawCutImagePortion.mImageHeight = imageHeight
        drawCutImagePortion.mEndingImageX = endingImageX
        drawCutImagePortion.mEndingImageY = endingImageY
        drawCutImagePortion.mDrawingWidth = drawingWidth
        drawCutImagePortion.mDrawingHeight = drawingHeight
        drawCutImagePortion.mTopIndex = topIndex
        drawCutImagePortion.mIsTopUp = isTopUp
        drawCutImagePortion.mTopUpSeqNum = topUpSeqNum
        drawCutImagePortion.mOriginatorUserID = userID
        drawCutImagePortion.mDrawPathID = drawPathID
        drawCutImagePortion.mImageUrl = imageURL

        enqueueDrawAction(drawCutImagePortion)
    }

    // 播放视频
    fun queueDrawingPlayVideoCard(
        materialID: Long, pageNum: Int,
        drawingWidth: Int, drawingHeight: Int,
        topIndex: Int,
        userID: Long,
        drawPathID: Long,
        videoURL: String,
        videoList: List<SCVideoCardItem>,
        baseUrl: String
    ) {

        val drawVideoCard = SCDrawActionVideoCard()
        drawVideoCard.mMaterialID = materialID
        drawVideoCard.mPageNum = pageNum
        drawVideoCard.mDrawingWidth = drawingWidth
        drawVideoCard.mDrawingHeight = drawingHeight
        drawVideoCard.mTopIndex = topIndex
        drawVideoCard.mOriginatorUserID = userID
        drawVideoCard.mDrawPathID = drawPathID
        drawVideoCard.mImageUrl = videoURL
        drawVideoCard.mBaseUrl = baseUrl

        enqueueDrawAction(drawVideoCard)
    }


    // 缩放页面
    fun queuePageZoomInstruction(
        materialID: Long,
        pageNum: Int,
        drawWidth: Int,
        drawHeight: Int,
        zoomScale: Float,
        userID: Long,
        anchorPointX: Int,
        anchorPointY: Int
    ) {
        val drawPageZoom = SCDrawingActionPageZoom()
        drawPageZoom.mMaterialID = materialID
        drawPageZoom.mPageNum = pageNum
        drawPageZoom.mDrawingWidth = drawWidth
        drawPageZoom.mDrawingHeight = drawHeight
        // The scale is sent as a fixed-point integer, scale times 1,000,000, with the fraction
        // truncated. For example, 1.5 becomes 1500000. Float.toInt saturates, so any scale above
        // about 2147.48 is capped at Int.MAX_VALUE.
        drawPageZoom.mZoomScale = (zoomScale * 1000000).toInt() // 传递放大的倍数 * 1000000
        drawPageZoom.mOriginatorUserID = userID
        drawPageZoom.mAnchorPointX = anchorPointX
        drawPageZoom.mAnchorPointY = anchorPointY

        enqueueDrawAction(drawPageZoom)
    }

    /**
     * Each enqueue posts exactly one run to the main looper, and each run removes exactly one
     * action, so the queue drains in FIFO order at one action per posted message.
     */
    fun enqueueDrawAction(drawAction: SCDrawingAction) {
        mArrayOfPendingDrawingActions.add(drawAction)

        val handler = Handler(Looper.getMainLooper())
        handler.post { executePendingDrawing() }
    }

    /**
     * 全部action都是有效可画
     * true 全都画
     * false 某一个超出屏幕范围
     */
    fun isDrawingActionAllWithinVisibleArea(drawAction: SCDrawingAction): Boolean {
        // Only line actions are checked, and every other action type is reported as visible.
        if (drawAction is SCDrawingActionLine) {
            val drawActionLine: SCDrawingActionLine = drawAction as SCDrawingActionLine
            // This ratio maps the sender's drawing width to the local visible width. For example,
            // 1000 / 500 gives 2.0. A width of 1 or less is treated as ratio 1.0 so there is no
            // division by zero.
            val drawLineRatio: Float = if (drawActionLine.mDrawingWidth > 1) {
                mVisibleSize.width * 1.0f / drawActionLine.mDrawingWidth
            } else {
                1.0f
            }
            for (swc: SCPointW in drawActionLine.mDrawingPoints) {
                // A point counts as outside if it falls left of 0 or beyond the right edge after
                // zoom and horizontal offset. It also counts as outside if it lies below the
                // visible height. A negative y is not rejected.
                val tmpX: Float = (swc.x * drawLineRatio * mZoomScale) - mZoomedOffsetX
                val tmpY: Float = (swc.y * drawLineRatio * mZoomScale)

                if (tmpX < 0 || tmpX > mVisibleSize.width || tmpY > mVisibleSize.height) return false
            }
        }

        return true
    }

    // 每次只执行队首的一条指令
    private fun executePendingDrawing() {
        // A posted run that finds the queue empty does nothing.
        if (mArrayOfPendingDrawingActions.size > 0) {
            val drawAction = mArrayOfPendingDrawingActions[0]
            mArrayOfPendingDrawingActions.removeAt(0)

            if (drawAction is SCDrawingActionLine) {
                internalDrawLine(drawAction)
            } else if (drawAction is SCDrawActionDrawCircle) {
                internalDrawCircle(drawAction)
            } else if (drawAction is SCDrawingActionSave) {
                internalDrawSave(drawAction, false)
            } else if (drawAction is SCDrawingActionRestore) {
                internalDrawRestore(drawAction)
            } else if (drawAction is SCDrawingActionTurnPage) {
                internalDrawTurnPage(drawAction)
            } else if (drawAction is SCDrawingActionMoveUpDown) {
                internalDrawUpDown(drawAction)
            } else if (drawAction is SCDrawingActionSelectMaterial) {
                internalSelectMaterial(drawAction)
            } else if (drawAction is SCDrawingActionCleanPage) {
                internalCleanPage(drawAction)
            } else if (drawAction is SCDrawActionDrawImage) {
                internalDrawImage(drawAction)
            } else if (drawAction is SCDrawActionCutImagePortion) {
                internalCutImagePortion(drawAction)
            } else if (drawAction is SCDrawActionEraseBlackBoard) {
                internalPullDownBlackBoard(drawAction)
            } else if (drawAction is SCDrawingActionPageZoom) {
                internalZoom(drawAction)
            } else if (drawAction is SCDrawActionVideoCard) {
                internalPlayVideoCard(drawAction)
            }
        }
    }

    private fun internalDrawLine(drawingActionLine: SCDrawingActionLine) {
        // Only lines with source 0 first switch material or page to match the action.
        if (drawingActionLine.mLineSource == 0) {
            adjustMaterialOrPage(drawingActionLine)
        }

        // Without a usable sender width no ratio can be computed, so the line is dropped. Material
        // or page switching above still applies.
        if (drawingActionLine.mDrawingWidth <= 1) {
            return
        }

        val drawLineRatio: Double = mVisibleSize.width * 1.0 / drawingActionLine.mDrawingWidth
        // 如果老师的偏移量不等于自己的偏移量，则需要移动自己的偏移量到老师的位置；
        if (Math.abs(drawingActionLine.mTopOffset * drawLineRatio - mTopOffset) > 1f) {
            // This move is run directly rather than queued, so the page scrolls before this line's
            // points are drawn. It carries the sender's unscaled offset and drawing size, in
            // absolute mode.
            val drawActionMoveUpDown = SCDrawingActionMoveUpDown()
            drawActionMoveUpDown.mMaterialID = drawingActionLine.mMaterialID
            drawActionMoveUpDown.mPageNum = drawingActionLine.mPageNum
            drawActionMoveUpDown.mTopOffset = drawingActionLine.mTopOffset
            drawActionMoveUpDown.mIsDeltaMode = false
            drawActionMoveUpDown.mDrawingWidth = drawingActionLine.mDrawingWidth
            drawActionMoveUpDown.mDrawingHeight = drawingActionLine.mDrawingHeight
            drawActionMoveUpDown.mOriginatorUserID = drawingActionLine.mOriginatorUserID
            drawActionMoveUpDown.mLineSource = drawingActionLine.mLineSource
            internalDrawUpDown(drawActionMoveUpDown)
        }

        if (drawingActionLine.mBrushOpt.isCalligraphic) {
            drawCalligraphicPath(drawingActionLine, drawLineRatio)
        } else {
            drawLinePath(drawingActionLine, drawLineRatio)
        }
    }

    // 书法
    private fun drawCalligraphicPath(drawingActionLine: SCDrawingActionLine, ratio: Double) {
        // Eraser strokes return here before touching any uncommitted paths.
        if (drawingActionLine.mBrushOpt.isEraser) return
        val originSCPointWFPath: ArrayList<SCPointWF> = ArrayList()
        // seek history path to see if contains pathId
        var i = mArrayOfPathsNotYetCommitted.size - 1
        while (i >= 0) {
            var matchedPath: SCPath? = null
            val pathToCheck: SCPath = mArrayOfPathsNotYetCommitted[i]
            if (pathToCheck.pathId == drawingActionLine.mDrawPathID) {
                if (pathToCheck is SCPathCalligraphy) {
                    matchedPath = pathToCheck
                }
            }

            if (matchedPath is SCPathCalligraphy) {
                for (calligraphyPathElement: SCPointWF in matchedPath.mOriginSCPointWFPath) {
                    val scPointWf = if (drawingActionLine.mBrushOpt.isEraser) SCPointWF(
                        calligraphyPathElement.x,
                        (calligraphyPathElement.y - mTopOffset),
                        visibleWidth = mNeedVisibleSize.width,
                        visibleHeight = mNeedVisibleSize.height
                    ) else SCPointWF(
                        calligraphyPathElement.x,
                        calligraphyPathElement.y,
                        force = calligraphyPathElement.force,
                        createTime = calligraphyPathElement.createTime,
                        mode = calligraphyPathElement.mode,
                        visibleWidth = mNeedVisibleSize.width,
                        visibleHeight = mNeedVisibleSize.height
                    )
                    originSCPointWFPath.add(scPointWf)
                }
                mArrayOfPathsNotYetCommitted.remove(matchedPath)
                break
            }
            i--
        }

        // Iterating backwards keeps the indices of unvisited entries stable while entries are
        // removed.
        for (a in mArrayOfPathsNotYetCommitted.size - 1 downTo 0) { // remove all inner chalk contents not yet committed
            val path = mArrayOfPathsNotYetCommitted[a]
            if (path is SCInnerChalkContent) {
                mArrayOfPathsNotYetCommitted.remove(path)
            }
        }

        var scPointWfIndex = 0
        for (scPointW: SCPointW in drawingActionLine.mDrawingPoints) {
            // there may be overlap for consecutive drawing path, so we skip it here.
            if (scPointWfIndex != 0 || originSCPointWFPath.size <= 0) {
                // Incoming points are scaled into local units by the same width ratio. Merged
                // points are reused unscaled, since they were already in local units.
                val x = (scPointW.x * ratio).toFloat()
                val y = (scPointW.y * ratio).toFloat()
                val scPointWf = SCPointWF(
                    x,
                    y
                )
                scPointWf.mode = scPointW.mode
                scPointWf.force = scPointW.force
                scPointWf.createTime = scPointW.createTime
                scPointWf.visibleWidth = mNeedVisibleSize.width
                scPointWf.visibleHeight = mNeedVisibleSize.height
                originSCPointWFPath.add(scPointWf)
            }
            scPointWfIndex++
        }

        drawCalligraphicPathInView(drawingActionLine, originSCPointWFPath)
    }

}
