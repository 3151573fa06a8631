package com.dalvator.teacher.modules.live.draws

import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Size
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionCleanPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathImage
import kotlin.math.abs

class SCDrawManager {
    lateinit var mMainSketchDrawBoard: SCDrawSketchView
    lateinit var mDataSource: SCDrawDataSourceInterface
    lateinit var mTemporalSketchDrawBoard: SCDrawTemporalView

    var mMaterialID: Long = 0
    private var mArrayOfPathsNotYetCommitted: ArrayList<SCPath> = arrayListOf()
    var mPageNum: Int = 0
    var mTopOffset: Int = 0

    var mZoomedOffsetX = 0
    private var mNeedVisibleSize = Size(0, 0)
    var mZoomScale: Float = 1.0f
    private var mMaxNumberOfScreen = 20f //滚屏的最大倍数
    private var mVisibleSize = Size(
        SCDrawingDefines.visibleDrawingWidth,
        SCDrawingDefines.visibleDrawingHeight
    )


    /**
     * iPad 当前显示的数据底部像素点
     */
    private val curSendTopOffset: () -> Int = {
        mTopOffset + mMainSketchDrawBoard.getCurDrawMaxHeight()
    }

    private fun internalDrawUpDown(drawUpDown: SCDrawingActionMoveUpDown) {
        if (drawUpDown.mLineSource == 0) {
            //和上一页不同， 翻页
            adjustMaterialOrPage(drawUpDown)
        }
        // Pending temporal strokes are saved before scrolling. Otherwise they would be cleared
        // below and lost.
        if (mArrayOfPathsNotYetCommitted.size > 0) {
            //在向上向下的时候, 如果存在临时画笔, 需要重画.
            val save = SCDrawingActionSave()
            save.mMaterialID = mMaterialID
            save.mPageNum = mPageNum
            save.mDrawPathID = 0
            save.mOriginatorUserID = LoginManager.userId.toLong()
            Logger.d("LiveBroadcast: 1-uncommited path count ${mArrayOfPathsNotYetCommitted.size}")
            internalDrawSave(save, false)
            Logger.d("LiveBroadcast: 2-uncommited path count ${mArrayOfPathsNotYetCommitted.size}")
        }

        // Guards the division in `factor`. The flush above still runs for a zero width.
        if (drawUpDown.mDrawingWidth < 1) {
            return
        }

        val factor =
            (mVisibleSize.width * 1.0) / drawUpDown.mDrawingWidth

        if (drawUpDown.mIsDeltaMode) {
            // Scroll limit is the taller of the background image or the visible height, times 20
            // screens, minus one screen. It is divided back by zoom below. Height 768 at zoom 1
            // gives 768*20 - 768 = 14592.
            var bgHeight = (if (getMaxSingleHeightOfBackgroundImage() > mVisibleSize.height) {
                getMaxSingleHeightOfBackgroundImage() * mMaxNumberOfScreen * mZoomScale
            } else {
                mVisibleSize.height * mMaxNumberOfScreen * mZoomScale
            }) - mVisibleSize.height.toFloat()
            bgHeight /= mZoomScale
            // The delta is in sender units, so it is scaled by `factor` before being added to the
            // local mTopOffset.
            var dataOffsetY = (mTopOffset + drawUpDown.mDeltaOffsetY * factor).toInt()
            if (dataOffsetY < 0) {
                dataOffsetY = 0
            } else if (dataOffsetY > bgHeight) {
                mDataSource.notificationFromDrawing(
                    DalvaTorApplication.appContext.getStringExt(R.string.live_down_page_tip),
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                    2000
                )
                dataOffsetY = bgHeight.toInt()
            }
            // Stored back in sender units so the relayed action and the mTopOffset conversion
            // below agree. mTotalSum mirrors it.
            drawUpDown.mTopOffset = (dataOffsetY / factor).toInt()
            drawUpDown.mTotalSum = drawUpDown.mTopOffset

            //处理 X 轴的滑动
            mZoomedOffsetX += (drawUpDown.mDeltaOffsetX * factor * mZoomScale).toInt()
            mZoomedOffsetX = if (mZoomedOffsetX < 0) 0 else mZoomedOffsetX
            // X offset is clamped to [0, width*(zoom-1)], so at zoom 1.0 it is always 0.
            mZoomedOffsetX = if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
                (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
            } else mZoomedOffsetX

        }

        // 同步下滑动消息
        drawUpDown.mIsDeltaMode = false
        drawUpDown.mDeltaOffsetX = 0
        drawUpDown.mDeltaOffsetY = 0
        mDataSource.relayDrawAction(drawUpDown)

        // Converts the sender-unit offset back to local pixels. With visible width 1024 and sender
        // width 2048, factor is 0.5, so a sender offset of 4000 becomes 2000.
        mTopOffset = (drawUpDown.mTopOffset * factor).toInt()
        mDataSource.updateLastDrawingOffset(mTopOffset)
        mDataSource.updateLastDrawingVisibleSize(mVisibleSize)

        mArrayOfPathsNotYetCommitted.clear()
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX,
            mZoomScale
        )

        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            false,
            false,
            mZoomedOffsetX,
            mZoomScale
        )
        // Maps the local offset into mNeedVisibleSize pixels, which is the scroll view's
        // coordinate space. It is then multiplied by zoom for the scroll position.
        val lessScale = mNeedVisibleSize.width.toFloat() / (mVisibleSize.width)
        val scrollTopOffset = (mTopOffset * lessScale)

        // The scroll and snapshot flags are posted to the main looper so the view calls run on the
        // UI thread, after this method returns.
        Handler(Looper.getMainLooper()).post {
            mScrollBoard.scrollTo(mZoomedOffsetX, (scrollTopOffset * mZoomScale).toInt())

            // Both layers are marked stale so their snapshots are rebuilt at the new position.
            mBackImageLayout.mIsNeedRefreshSnap = true
            mMainSketchDrawBoard.mIsNeedRefreshSnap = true

            repositionTemporalDrawing(mZoomedOffsetX, (scrollTopOffset * mZoomScale).toInt())
        }
    }

    private fun internalSelectMaterial(drawSelectMaterial: SCDrawingActionSelectMaterial) {
        // Relayed first. Afterwards, the page is reset to 0 for the new material.
        mDataSource.relayDrawAction(drawSelectMaterial)  //同步资料

        mMaterialID = drawSelectMaterial.mMaterialID
        mPageNum = 0

        mDataSource.changeDataMaterial(mMaterialID)
    }

    private fun internalCleanPage(drawCleanPage: SCDrawingActionCleanPage) {
        mDataSource.relayDrawAction(drawCleanPage)

        mArrayOfPathsNotYetCommitted.clear()
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX,
            mZoomScale
        )  //丢弃所有黑板开始后的涂抹

        mDataSource.reservoirDrawingPaths().clear()
        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            true,
            true,
            mZoomedOffsetX,
            mZoomScale
        ) //已经提交的涂抹也清除掉

        //去掉除了背景图片之外的所有背景元素
        if (mDataSource.reservoirBackgroundElements().size > 1) {
            // Only the first element of type 0 survives, resized to the current visible size. If
            // none exists, the background list ends empty. A list of one element is left
            // untouched.
            var backElement: SCDrawingElement? = null
            for (element in mDataSource.reservoirBackgroundElements()) {
                if (element.mElementType == 0) {
                    backElement = element
                    backElement.mVisibleWidth = mVisibleSize.width
                    backElement.mVisibleHeight = mVisibleSize.height
                    break
                }
            }
            mDataSource.reservoirBackgroundElements().clear()
            backElement?.let {
                mDataSource.reservoirBackgroundElements().add(it)
            }
        }
        redrawBackgroundLayout(true)

        //去掉所有前景贴图元素
        if (mDataSource.reservoirForegroundElements().size > 0) {   //这里必须用 while, 因为 for 里面涉及到修改
            // Restarts the scan after each removal, so every type-100 element is removed.
            while (true) {
                var flag = false
                for (element in mDataSource.reservoirForegroundElements()) {
                    if (element.mElementType == 100) {
                        mDataSource.reservoirForegroundElements().remove(element)
                        flag = true
                        break
                    }
                }
                if (!flag) {
                    break
                }
            }

        }
        redrawForegroundLayout(true)

        mDataSource.enableCleanPageButton(false)

        //添加 SAVE 同步
        val save = SCDrawingActionSave()
        save.mMaterialID = mMaterialID
        save.mPageNum = mPageNum
        save.mDrawPathID = 0
        save.mOriginatorUserID = LoginManager.userId.toLong()

        internalDrawSave(save, false)
    }

    private fun internalDrawImage(drawImage: SCDrawActionDrawImage) {
        adjustMaterialOrPage(drawImage)
        // Width 1 is rejected too, unlike the `< 1` check in internalDrawUpDown.
        if (drawImage.mDrawingWidth <= 1) { //避免除 0
            return
        }

        val factor: Double = mVisibleSize.width * 1.0 / drawImage.mDrawingWidth

        // Scrolls only when the sender's offset differs from ours by more than one local pixel. It
        // does so through an absolute, non-delta move.
        if (drawImage.mNeedScrollPage && (abs(drawImage.mTopOffset * factor - mTopOffset) > 1.0)) {
            //need to scroll opposite page

            val drawUpAndDown = SCDrawingActionMoveUpDown()
            drawUpAndDown.mMaterialID = drawImage.mMaterialID
            drawUpAndDown.mPageNum = drawImage.mPageNum
            drawUpAndDown.mTopOffset = drawImage.mTopOffset
            drawUpAndDown.mIsDeltaMode = false
            drawUpAndDown.mDrawingWidth = drawImage.mDrawingWidth
            drawUpAndDown.mDrawingHeight = drawImage.mDrawingHeight
            drawUpAndDown.mOriginatorUserID = drawImage.mOriginatorUserID

            internalDrawUpDown(drawUpAndDown)
        }

        when (drawImage.mImageLayerIndex) {
            0 -> { // background layer

                mDataSource.relayDrawAction(drawImage)

                // 标题为空时, 按创建者生成名称
                var creatorName: String = if (drawImage.mTitleText.isNotEmpty()) {
                    drawImage.mTitleText
                } else {

                    // Throws if no course is ongoing. This is reached only when the title is
                    // empty.
                    val mOngoingCourse = SCDataModelBean.mOngoingCourse!!

                    val partInfo =
                        mOngoingCourse.findParticipant(drawImage.mCreatorUserID)
                    // Name lookup order is participant remark name, then the teacher label for our
                    // own user, then a generic student label.
                    if (partInfo != null) partInfo.userRemarkName
                    else if (drawImage.mCreatorUserID == LoginManager.userId.toLong()) "讲课教师: ${LoginManager.userName}"
                    else "上课同学"
                }

                val backgroundImage =
                    SCDrawingElement(SCDataModelBean.getNextEntityID(true))

                if (drawImage.mIsLocalFile) {
                    // Type 3 marks a local file and type 1 a remote URL.
                    backgroundImage.mElementType = 3
                } else {
                    backgroundImage.mElementType = 1
                }
                backgroundImage.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                // The sender's mTopOffset is added so the element is placed in whole-document
                // coordinates, not screen coordinates.
                backgroundImage.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                backgroundImage.mWidth = mVisibleSize.width
                // Keeps the aspect ratio at full visible width. An 800×600 image at width 1000
                // gets height 750.
                backgroundImage.mHeight =
                    (drawImage.mImageHeight * mVisibleSize.width / drawImage.mImageWidth)
                backgroundImage.mFileUrl = drawImage.mImageUrlPath
                backgroundImage.mTitleText = creatorName
                backgroundImage.mNameTagHeight = (drawImage.mNameTagHeight * factor).toInt()
                backgroundImage.mVisibleHeight = mVisibleSize.height
                backgroundImage.mVisibleWidth = mVisibleSize.width

                mDataSource.reservoirBackgroundElements().add(backgroundImage)
                redrawBackgroundLayout(false)
            }
            2 -> { // foreground layer

                mDataSource.relayDrawAction(drawImage)

                //remove same namesake
                for (element in mDataSource.reservoirForegroundElements()) {
                    // Only the first element whose tag equals this path ID is removed. The break
                    // stops iteration right after the removal.
                    if (element.mTag == drawImage.mDrawPathID) {
                        mDataSource.reservoirForegroundElements().remove(element)
                        break
                    }
                }

                //add back a new one
                val foregroundImage = SCDrawingElement(drawImage.mDrawPathID)
                foregroundImage.mElementType = 1
                foregroundImage.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                foregroundImage.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                foregroundImage.mWidth = (drawImage.mImageWidth * factor).toInt()
                foregroundImage.mHeight = (drawImage.mImageHeight * factor).toInt()
                foregroundImage.mImageID = drawImage.mImageCode
                foregroundImage.mExitable = true
                foregroundImage.mExpandable = true
                foregroundImage.mVisibleWidth = mVisibleSize.width
                foregroundImage.mVisibleHeight = mVisibleSize.height

                mDataSource.reservoirForegroundElements().add(foregroundImage)
                redrawForegroundLayout(false)
            }
            1 -> { // temporal layer

                // These overwrite the sender's drawing size, so the relayed action carries 4×
                // mNeedVisibleSize coordinates. `factor` was already computed from the original
                // width, so the local rectangle below is unaffected.
                drawImage.mDrawingWidth = mNeedVisibleSize.width * 4
                drawImage.mDrawingHeight = mNeedVisibleSize.height * 4
                drawImage.mTopOffset = curSendTopOffset() * 4

                mDataSource.relayDrawAction(drawImage)

                // add image at temporal 添加前先移除之前添加的同一个图片
                (mArrayOfPathsNotYetCommitted.find { it.pathId == drawImage.mDrawPathID && it is SCPathImage })?.let {
                    mArrayOfPathsNotYetCommitted.remove(it)
                }

                val scaleFactor = factor.toFloat()
                val imageRect = RectF(
                    drawImage.mTopLeftX * scaleFactor,
                    drawImage.mTopLeftY * scaleFactor,
                    (drawImage.mTopLeftX + drawImage.mImageWidth) * scaleFactor,
                    (drawImage.mTopLeftY + drawImage.mImageHeight) * scaleFactor
                )
                val image = SCPathImage(
                    opt = SCBrushOpt(
                        SCBrushMode.LINE,
                        SCBrushColor.SCBrushColor0,
                        SCBrushWidthType.BRUSH_WIDTH_NORMAL
                    ),
                    pathId = drawImage.mDrawPathID,
                    rectF = imageRect,
                    imageCode = drawImage.mImageCode,
                    radian = (drawImage.mRadian / 10000.0).toFloat(),
                    imageUrl = drawImage.mImageUrlPath
                )
                image.curVisibleSize = mNeedVisibleSize

                mArrayOfPathsNotYetCommitted.add(image)
                mTemporalSketchDrawBoard.redrawPaths(
                    mArrayOfPathsNotYetCommitted,
                    mZoomedOffsetX,
                    mZoomScale
                )
            }
        }
    }

    companion object

}
