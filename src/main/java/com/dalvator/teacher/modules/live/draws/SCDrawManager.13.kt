package com.dalvator.teacher.modules.live.draws

import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.widget.RelativeLayout
import com.dalvator.common.extensions.adjustSize
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionCutImagePortion
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionEraseBlackBoard
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionVideoCard
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionPageZoom
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathClearRect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SCDrawManager {

    lateinit var mScrollLayout: RelativeLayout
    lateinit var mBackImageLayout: SCDrawBackgroundLayout
    lateinit var mMainSketchDrawBoard: SCDrawSketchView
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    lateinit var mTemporalLayout: SCDrawTemporalLayout


    var mTopOffset: Int = 0 // 垂直偏移量，以主绘制维度的像素为单位

    var mZoomedOffsetX: Int = 0 // 水平偏移量，以主绘制维度的像素为单位（放大之后需要左右滚动）

    private var mNeedVisibleSize = Size(0, 0) // 真实需要显示的画幅大小

    private var mMinScalingRatio = 1.0f // 最小缩放系数

    private var mMaxScalingRatio = 2.0f // 最大缩放系数

    var mZoomScale = 1.0f // 用户当前缩放系数

    private var mMaxNumberOfScreen = 20.0f // 最多允许的屏数（以visible的高度为单位）

    private var mBrushOption: SCBrushOpt = SCBrushOpt(
        SCBrushMode.LINE,
        SCBrushColor.SCBrushColor0,
        SCBrushWidthType.BRUSH_WIDTH_NORMAL
    ) // 当前画笔的选项

    private var mVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight) // 主可见画幅大小

    var mMaterialID: Long = 0 // 当前的资料编号

    var mPageNum: Int = 0 // 当前的课件的页码

    lateinit var mDataSource: SCDrawDataSourceInterface

    private fun internalCutImagePortion(drawImagePortion: SCDrawActionCutImagePortion) {

        adjustMaterialOrPage(drawImagePortion)

        // A width of 0 would divide by zero in the scale below. Any width of 1 or less is dropped
        // after the material or page is adjusted.
        if (drawImagePortion.mDrawingWidth <= 1) {

            return
        }

        // Maps the sender's coordinates onto mNeedVisibleSize. Example: need width 1000 and sender
        // width 2000 give 0.5.
        val scalingForVisiblePort: Double =
            mNeedVisibleSize.width * 1.0 / drawImagePortion.mDrawingWidth

        // Scrolls only when more than one pixel off, so rounding alone never causes an up/down
        // move.
        if (abs(drawImagePortion.mTopIndex * scalingForVisiblePort - mTopOffset) > 1) {
            // 使用upDownAction把位置调整成这样

            val upDownAction: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown();

            upDownAction.mMaterialID = drawImagePortion.mMaterialID;
            upDownAction.mPageNum = drawImagePortion.mPageNum;
            // Takes the sender's unscaled mTopIndex together with the sender's drawing width and
            // height.
            upDownAction.mTopOffset = drawImagePortion.mTopIndex;
            upDownAction.mIsDeltaMode = false;
            upDownAction.mDrawingWidth = drawImagePortion.mDrawingWidth;
            upDownAction.mDrawingHeight = drawImagePortion.mDrawingHeight;

            upDownAction.mOriginatorUserID = drawImagePortion.mOriginatorUserID;

            internalDrawUpDown(upDownAction)

        }

        if (drawImagePortion.mIsTopUp) {

            // Read before relayDrawAction, so it holds the sequence ID as it stood before this
            // relay.
            SCDataModelBean.mOngoingCourse!!.mInstructionIndexForTopUp = mDataSource.nextSequenceID
        }

        mDataSource.relayDrawAction(drawImagePortion)

        if (drawImagePortion.mIsTopUp) {

            // Top-up images go to the temporal layout only; nothing is added to the reservoirs.
            mTemporalLayout.loadBlackboard(
                drawImagePortion.mImageUrl,
                (drawImagePortion.mImageWidth * scalingForVisiblePort).toInt(),
                (drawImagePortion.mImageHeight * scalingForVisiblePort).toInt(),
                mVisibleSize.width,
                SCDataModelBean.mOngoingCourse!!.mBlackboardLeftVal
            )
        } else {
            val scalingForVisiblePortFloat = scalingForVisiblePort.toFloat()
            // Y includes mTopIndex, so the rect is in page coordinates, not screen coordinates.
            val clearRect = RectF(
                drawImagePortion.mImageX * scalingForVisiblePortFloat,
                (drawImagePortion.mImageY + drawImagePortion.mTopIndex) * scalingForVisiblePortFloat,
                (drawImagePortion.mImageX + drawImagePortion.mImageWidth) * scalingForVisiblePortFloat,
                (drawImagePortion.mImageY + drawImagePortion.mTopIndex + drawImagePortion.mImageHeight) * scalingForVisiblePortFloat
            );

            val newClearRectPath: SCPathClearRect =
                SCPathClearRect(mBrushOption, drawImagePortion.mDrawPathID, clearRect);

            // Rendered at mNeedVisibleSize, then converted to mVisibleSize before it is stored in
            // the reservoir.
            newClearRectPath.curVisibleSize = mNeedVisibleSize
            newClearRectPath.setDirtyFlag(true)
            // 注意 这里是按照mNeedVisibleSize渲染过后的拿去做new的，
            val newClearRectPathNeedSize = newClearRectPath.newClearRectNeedSize(
                mVisibleSize
            )

            mDataSource.reservoirDrawingPaths().add(newClearRectPathNeedSize);

            // 每添加一次就重画一次
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                false,
                true,
                mZoomedOffsetX,
                mZoomScale
            );

            val newDrawingElement =
                SCDrawingElement(SCDataModelBean.getNextEntityID(true))
            newDrawingElement.mElementType = 2;
            newDrawingElement.mTopLeftX =
                (drawImagePortion.mImageX * scalingForVisiblePort).toInt();
            newDrawingElement.mTopLeftY =
                ((drawImagePortion.mImageY + drawImagePortion.mTopIndex) * scalingForVisiblePort).toInt();
            newDrawingElement.mWidth =
                (drawImagePortion.mImageWidth * scalingForVisiblePort).toInt();
            newDrawingElement.mHeight =
                (drawImagePortion.mImageHeight * scalingForVisiblePort).toInt();
            newDrawingElement.mFileUrl = drawImagePortion.mImageUrl;
            newDrawingElement.mTitleText = null;

            // Records the size the coordinates above were computed against.
            newDrawingElement.mVisibleWidth = mNeedVisibleSize.width;
            newDrawingElement.mVisibleHeight = mNeedVisibleSize.height;


            mDataSource.reservoirBackgroundElements().add(newDrawingElement);

            // 重画背景层
            redrawBackgroundLayout(false);

            // 最后显式执行一次SAVE
            var mDrawSave: SCDrawingActionSave = SCDrawingActionSave();

            // The save carries this manager's material, page and local user, not the sender's.
            mDrawSave.mMaterialID = mMaterialID;
            mDrawSave.mPageNum = mPageNum;
            mDrawSave.mDrawPathID = 0L;

            mDrawSave.mOriginatorUserID = LoginManager.userId.toLong()

            internalDrawSave(mDrawSave, true);
        }

    }

    private fun internalPlayVideoCard(drawPlayVideoCard: SCDrawActionVideoCard) {

        adjustMaterialOrPage(drawPlayVideoCard)

        if (drawPlayVideoCard.mDrawingWidth <= 1) {

            return
        }

        val scalingForVisiblePort: Double =
            mNeedVisibleSize.width * 1.0 / drawPlayVideoCard.mDrawingWidth

        // Same realignment as for cut image portions.
        if (abs(drawPlayVideoCard.mTopIndex * scalingForVisiblePort - mTopOffset) > 1) {
            // 使用upDownAction把位置调整成这样

            var upDownAction: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown();

            upDownAction.mMaterialID = drawPlayVideoCard.mMaterialID;
            upDownAction.mPageNum = drawPlayVideoCard.mPageNum;
            upDownAction.mTopOffset = drawPlayVideoCard.mTopIndex;
            upDownAction.mIsDeltaMode = false;
            upDownAction.mDrawingWidth = drawPlayVideoCard.mDrawingWidth;
            upDownAction.mDrawingHeight = drawPlayVideoCard.mDrawingHeight;

            upDownAction.mOriginatorUserID = drawPlayVideoCard.mOriginatorUserID;

            internalDrawUpDown(upDownAction)
        }

        mTemporalLayout.loadVideoCard(
            drawPlayVideoCard.mImageUrl,
            drawPlayVideoCard.mBaseUrl,
            (drawPlayVideoCard.mDrawingWidth * scalingForVisiblePort).toInt(),
            (drawPlayVideoCard.mDrawingHeight * scalingForVisiblePort).toInt(),
            mVisibleSize.width,
            mVisibleSize.height,
            SCDataModelBean.mOngoingCourse!!.mBlackboardLeftVal
        )

    }

    private fun internalPullDownBlackBoard(actionPull: SCDrawActionEraseBlackBoard) {

        // Relayed before the blackboard is removed locally.
        mDataSource.relayDrawAction(actionPull)

        mTemporalLayout.removeBlackboard()

        // 记录黑板被拉下的时间戳
        SCDataModelBean.mOngoingCourse!!.mMaxBlackboardPulledDown =
            SCDataModelBean.getTimeStampSince20190501()

    }

    /**
     * @param actionZoom: SCDrawingActionPageZoom <br></br>
     * 缩放操作，同时会调整偏移量，缩放系数限制在mMinScalingRatio和mMaxScalingRatio之间 <br></br>
     * actionZoom.mZoomScale是缩放系数的一百万倍 <br></br>
     */
    private fun internalZoom(actionZoom: SCDrawingActionPageZoom) {

        // A factor of 1,000,000 means 1.0, so the action would change nothing; returning skips
        // every redraw and relay below.
        if (actionZoom.mZoomScale == 1000000) {
            return
        }

        // Example: current scale 1.5 and mZoomScale 2,000,000 give 3.0, which is clamped to
        // mMaxScalingRatio 2.0.
        val targetZoomScale =
            min(
                max(
                    mZoomScale * (actionZoom.mZoomScale / 1e6).toFloat(),
                    mMinScalingRatio
                ),
                mMaxScalingRatio
            )

        // Steps under 0.01 are dropped, so zooming again at a clamp bound does not redraw or relay
        // an unchanged state.
        if (abs(targetZoomScale - mZoomScale) < 0.01) {
            return
        }

        // Computed before mZoomScale is overwritten; this is the step ratio, not the absolute
        // scale.
        val scalingFact = targetZoomScale / mZoomScale

        mZoomScale = targetZoomScale;

        // 调整水平偏移量

        val scalingForVisiblePort: Double =
            mVisibleSize.width * 1.0 / actionZoom.mDrawingWidth;

        val anchorPointOffsetRelativeToOriginalCenter =
            actionZoom.mAnchorPointX * scalingForVisiblePort

        // Keeps the anchor fixed on screen: its zoomed position grows by scalingFact, then the
        // anchor is subtracted back. Example: offset 0, anchor 100, factor 2 give 200 - 100 = 100.
        mZoomedOffsetX =
            ((mZoomedOffsetX + anchorPointOffsetRelativeToOriginalCenter) * scalingFact - anchorPointOffsetRelativeToOriginalCenter).toInt()

        if (mZoomedOffsetX < 0) {
            mZoomedOffsetX = 0
        }

        // At scale s the content is width * s wide, so horizontal scroll is at most width * (s -
        // 1). At 1.0 this is 0 and pins X to the left edge.
        val maxZoomedOffsetX =
            (mVisibleSize.width * (mZoomScale - 1.0)).toInt()

        if (mZoomedOffsetX > maxZoomedOffsetX) {
            mZoomedOffsetX = maxZoomedOffsetX
        }

        // 调整垂直偏移量

        val anchorPointPointYOffsetRelativeToOriginalCenter =
            actionZoom.mAnchorPointY * scalingForVisiblePort

        val upDown =
            ((scalingFact * anchorPointPointYOffsetRelativeToOriginalCenter) - anchorPointPointYOffsetRelativeToOriginalCenter).toInt()

        // mTopOffset is in unzoomed main-drawing pixels, so the anchor's shift is divided by the
        // new scale. Example: anchor Y 200 and factor 2 give upDown 200; at scale 2 this adds 100.
        mTopOffset += (upDown / mZoomScale).toInt()

        if (mTopOffset < 0) {
            mTopOffset = 0
        }

        // 调整滚动内容的大小
        adjustScrollContents()

        // 重画所有路径
        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            false,
            true,
            mZoomedOffsetX,
            mZoomScale
        );

        // 显示缩放百分比
        this.mTemporalLayout.showPercentageLabel(
            this.mZoomScale
        );

        // 更改完内部参数后，就重画一下背景层和前景层
        // 重画背景层
        redrawBackgroundLayout(false)

        // 重画前景层
        redrawForegroundLayout(false)

        // 最后发送一次偏移量发生变化的指令

        var deltaAction: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown();

        deltaAction.mMaterialID = mMaterialID;
        deltaAction.mPageNum = mPageNum;
        deltaAction.mTopOffset = mTopOffset; // 顶部是Y值

        deltaAction.mTotalSum = mTopOffset;

        deltaAction.mDeltaOffsetX = 0;
        deltaAction.mDeltaOffsetY = 0;
        deltaAction.mIsDeltaMode = false // false代表在Y轴的偏移值是绝对值
        deltaAction.mDrawingWidth = mVisibleSize.width;
        deltaAction.mDrawingHeight = mVisibleSize.height;

        deltaAction.mOriginatorUserID = LoginManager.userId.toLong()

        // Applied locally first, then relayed with mIsDeltaMode false so receivers take mTopOffset
        // as an absolute value.
        this.internalDrawUpDown(deltaAction)

        this.mDataSource.relayDrawAction(deltaAction)

        // 在主线程上滚动到新的偏移量
        val offsetYBaseOnNeedVisibleHeight =
            (mNeedVisibleSize.width.toFloat() / mVisibleSize.width * mTopOffset)
        // The posted block reads mZoomedOffsetX and mZoomScale when it runs, not when it is
        // posted; only the Y base is fixed here.
        Handler(Looper.getMainLooper())
            .post {
                mScrollBoard.scrollTo(
                    mZoomedOffsetX,
                    (offsetYBaseOnNeedVisibleHeight * mZoomScale).toInt()
                )
                mBackImageLayout.mIsNeedRefreshSnap = true
                mMainSketchDrawBoard.mIsNeedRefreshSnap = true
                repositionTemporalDrawing(
                    mZoomedOffsetX,
                    (offsetYBaseOnNeedVisibleHeight * mZoomScale).toInt()
                )
            }
    }

    /**
     * 重画背景层 <br></br>
     *
     * @param removeViews 是否首先删除所有的View，再增加需要显示的View
     */
    fun redrawBackgroundLayout(removeViews: Boolean) {

        this.mBackImageLayout.redrawBackgroundLayout(
            removeViews,
            this.mZoomScale,
            this.mDataSource,
            this.mNeedVisibleSize
        )

        // 调整ContentView 和 Parent的大小
        adjustScrollContents();
    }

    /**
     * 重画前景层 <br></br>
     *
     * @param removeViews 是否首先删除所有的View，再增加需要显示的View
     */
    private fun redrawForegroundLayout(removeViews: Boolean) {

        // Resizes before the foreground redraw; the background resizes after its redraw.
        adjustScrollContents(); // 调整ContentView 和 Parent的大小

        this.mForegroundImageLayout.redrawForegroundLayout(
            removeViews,
            mZoomScale,
            mDataSource,
            mNeedVisibleSize
        );
    }

    /**
     * 获取所有背景图片，单张图片高度的最大值，主要用于限制一个用户能看到的在ChildLayout上的最大高度
     */
    val maxSingleHeightOfBackgroundImage: Int
        get() {
            var ret = 0
            // Returns 0 when there are no background elements.
            for (item in mDataSource.reservoirBackgroundElements()) {
                ret = max(ret, item.mHeight)
            }
            return ret
        }

    /**
     * 获取所有背景图片，垂直偏移量的最大值，也就是y+高度中取最大的，主要用于限制一个用户能看到的在ChildLayout上的最大高度
     */
    val maxYOfBackgroundImages: Int
        get() {
            var ret = 0
            for (item in mDataSource.reservoirBackgroundElements()) {
                ret = max(ret, item.mTopLeftY + item.mHeight)
            }
            return ret
        }

    /**
     * 获取所有前景图片，垂直偏移量的最大值，也就是y+高度中取最大的，主要用于限制一个用户能看到的在ChildLayout上的最大高度
     */
    val maxYOfForegroundImages: Int
        get() {
            var ret = 0
            for (item in mDataSource.reservoirForegroundElements()) {
                ret = max(ret, item.mTopLeftY + item.mHeight)
            }
            return ret
        }

    /**
     * Example: the larger of background height 0 and visible height 1000, times 20 screens at
     * scale 1, minus 1000, gives 19000.
     */
    val yMaxTopOffsetLimit: Float
        get() = (max(maxSingleHeightOfBackgroundImage, mVisibleSize.height) * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale

    /**
     * 更新scrollContents的大小，取mTopOffset、最后的绘制偏移量以及前景、背景图片的最大Y值中最大者来做限制
     */
    private fun adjustScrollContents() {
        val drawHeight: Int

        // Takes the largest of: the furthest offset plus two screens, and the lowest foreground or
        // background image bottom plus one screen. Example: visible height 1000, mTopOffset 3000
        // and last drawing offset 2000 give 5000.
        drawHeight = max(
            max(
                max(
                    mTopOffset, mDataSource.lastDrawingOffset()
                ) + mVisibleSize.height * 2, maxYOfForegroundImages + mVisibleSize.height
            ), maxYOfBackgroundImages + mVisibleSize.height
        )

        // Converts from mVisibleSize pixels to mNeedVisibleSize pixels before zooming.
        val heightVisible =
            (mNeedVisibleSize.width.toFloat() / mVisibleSize.width * drawHeight).toInt()

        val totalWidth = (mNeedVisibleSize.width * mZoomScale)
        val totalHeight = (heightVisible * mZoomScale)

        // The layouts only grow; content that ends higher up never shrinks them.
        if (totalWidth > mScrollLayout.width || totalHeight > mScrollLayout.height) {

            mScrollLayout.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

            mBackImageLayout.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

            mMainSketchDrawBoard.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

            mForegroundImageLayout.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

        }

    }

}
