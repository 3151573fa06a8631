package com.dalvator.teacher.modules.live.draws

import android.util.Size
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCPreSendingBaseBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionRestore
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCircle
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathImage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLineChalkContent
import com.dalvator.teacher.utils.FileUtils


//SCDrawManager 类全称为SCDrawManager，网校的画图管理类
class SCDrawManager {
    //白板底板交互层
    lateinit var mMainSketchDrawBoard:SCDrawSketchView
    //临时绘图操作层，用来暂时绘制尚未提交的Path
    lateinit var mTemporalSketchDrawBoard:SCDrawTemporalView
    //绘图数据源的回调，给绘图发送信息，所有绘图数据源必须由DataSource来控制
    lateinit var mDataSource:SCDrawDataSourceInterface

    lateinit var mTemporalLayout:SCDrawTemporalLayout

    //实际上时提供一个矩阵转换
    private var mZoomScale = 1.0f
    /**
     * Committed paths are rescaled to this size before entering the data source.
     */
    private var mVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth,SCDrawingDefines.visibleDrawingHeight)

    //用来管理尚未提交给服务器的Path
    private var mArrayOfPathsNotYetCommitted=ArrayList<SCPath>()
    //用户管理用户绘图动作的前进后退
    private var mSaveRestoreManager=SCDrawSaveRestoreManager()

    //本地文件尚未就绪、暂时无法发送给对方的资源
    private var mHashPeerSendTasks=HashMap<String,SCPreSendingBaseBean>() //KEY是serverUrl ,VALUE是SCPreSendingBaseBean

    private var mMaterialID:Long=0
    private var mPageNum=0

    //记录当前用户已经翻过多少页
    private var mNumOfPageFlipped=0
    private var mZoomedOffsetX=0
    private var mTopOffset=0

    //临时保存需要清除的路线
    private val arrayOfEraserNotCommit=ArrayList<SCPath>()

    /**
     * Commits uncommitted paths into the data source, then records a save point and relays
     * drawSave. A drawPathID of 0 commits every pending path. Any other id commits only that path,
     * and does nothing if the id is not pending.
     */
    private fun internalDrawSave(drawSave: SCDrawingActionSave, redrawAllPaths:Boolean) {

        val drawPathID=drawSave.mDrawPathID
        val arrayOfPathsForRedraw=ArrayList<SCPath>()

        if (drawPathID != 0L) {
            //只提交指定的Path，粉笔Path连同其内部内容一起提交
            val path = mArrayOfPathsNotYetCommitted.firstOrNull { it.pathId == drawPathID }
            if (path != null) {
                mArrayOfPathsNotYetCommitted.remove(path)
                arrayOfPathsForRedraw.add(path)
                if (path is SCPathLineChalkContent) {
                    arrayOfPathsForRedraw.add(path.innerContent)
                    // The chalk path's inner content is removed and committed with it, so it no
                    // longer stays on the temporal layer.
                    mArrayOfPathsNotYetCommitted.remove(path.innerContent)
                }
            }
        } else {
            //drawPathID是0时提交所有尚未提交的Path
            for (path in mArrayOfPathsNotYetCommitted) {
                arrayOfPathsForRedraw.add(path)
            }
            mArrayOfPathsNotYetCommitted.clear()
        }

        // Redrawn after the removal, so committed paths leave the temporary layer before the main
        // board draws them.
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        //把提交的Path转换到可见尺寸并按当前顶部偏移移动后放入数据源
        for (path in arrayOfPathsForRedraw) {
            var newPath: SCPath? = null
            if (path is SCPathCalligraphy) {
                newPath = (path.newPathWithNeedSize(mVisibleSize) as SCPathCalligraphy)
                        .newPathOffsetBy(0.0f, mTopOffset, 1.0f)
            } else if (path is SCPathLine) {
                newPath = (path.newPathWithNeedSize(mVisibleSize) as SCPathLine)
                        .newPathOffsetBy(0.0f, mTopOffset, 1.0f)
            } else if (path is SCPathCircle) {
                newPath = (path.newCircleNeedSize(mVisibleSize) as SCPathCircle)
                        .newCircleOffsetBy(0.0f, mTopOffset, 1.0f)
            } else if (path is SCPathImage) {
                newPath = (path.newImageWithNeedSize(mVisibleSize) as SCPathImage)
                        .newImageOffsetBy(0.0f, mTopOffset, 1.0f)
            }
            if (newPath != null) {
                newPath.dirtyFlag = true
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }

        // Only SCPathLine erasers are converted; other types are dropped. Unlike drawn paths, they
        // are added without dirtyFlag.
        for (path in arrayOfEraserNotCommit) {
            var newPath: SCPath? = null
            if (path is SCPathLine) {
                newPath = (path.newPathWithNeedSize(mVisibleSize) as SCPathLine)
                        .newPathOffsetBy(0.0f, mTopOffset, 1.0f)
            }
            if (newPath != null) {
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }
        // Cleared so each eraser path is committed only once.
        arrayOfEraserNotCommit.clear()

        mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, redrawAllPaths, true,
                mZoomedOffsetX, mZoomScale)
        adjustScrollContents()

        // Taken after the committed and eraser paths are added, so the save point includes them.
        // The returned index is written into drawSave before it is relayed, so the relayed action
        // carries it.
        drawSave.mPrevInstructionIndex = mSaveRestoreManager.addSavedContents(mDataSource.reservoirDrawingPaths(),
                mDataSource.reservoirBackgroundElements(), mDataSource.getNextSequenceID(), mMaterialID, mPageNum,
                mTopOffset).mPrevInstructionIndex
        mDataSource.relayDrawAction(drawSave)
        recalculateBackForward()
    }

    /**
     * The restore is relayed and pending paths are cleared even when no saved image matches
     * mRestoreToIndex.
     */
    private fun internalDrawRestore(drawRestore: SCDrawingActionRestore) {
        showEraserOrPointer(false, null, null, null, null, null)
        if (drawRestore.mSendData) {
            mDataSource.relayDrawAction(drawRestore)
        }
        val savedImage = mSaveRestoreManager.getSavedImageWithInstructionIndex(drawRestore.mRestoreToIndex)
        mArrayOfPathsNotYetCommitted.clear()
        if (savedImage == null) {
            return
        }
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        //数量不同，或者最后一条Path不同时才需要重绘
        val needRedrawPaths = if (savedImage.mArrayOfPaths.size == mDataSource.reservoirDrawingPaths().size) {
            savedImage.mArrayOfPaths.size != 0 &&
                    savedImage.mArrayOfPaths[savedImage.mArrayOfPaths.size - 1].pathId !=
                    mDataSource.reservoirDrawingPaths()[mDataSource.reservoirDrawingPaths().size - 1].pathId
        } else {
            true
        }
        if (needRedrawPaths) {
            mDataSource.updateReservoirDrawingPaths(ArrayList(savedImage.mArrayOfPaths))
            mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(),
                    savedImage.mTopOffsetIndex, true, true, mZoomedOffsetX, mZoomScale)
        }

        // Background elements are compared only by count.
        if (savedImage.mArrayOfBackgroundElements.size != mDataSource.reservoirBackgroundElements().size) {
            mDataSource.updateReservoirBackgroundElements(ArrayList(savedImage.mArrayOfBackgroundElements))
            redrawBackgroundLayout(true)
        }

        if (savedImage.mTopOffsetIndex != mTopOffset) {
            val drawUpDown = SCDrawingActionMoveUpDown()
            drawUpDown.mMaterialID = mMaterialID
            drawUpDown.mPageNum = mPageNum
            // The offset and both sizes get the same factor of 4. For example, index 25 sends 100,
            // with width and height also multiplied by 4.
            drawUpDown.mTopOffset = savedImage.mTopOffsetIndex * 4
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = mVisibleSize.width * 4
            drawUpDown.mDrawingHeight = mVisibleSize.height * 4
            drawUpDown.mOriginatorUserID = LoginManager.getUserId().toLong()
            internalDrawUpDown(drawUpDown)
        }
    }

    /**
     * A different material is selected first, so mMaterialID is current before the page fields are
     * reset.
     */
    private fun internalDrawTurnPage(drawTurnPage: SCDrawingActionTurnPage) {
        if (drawTurnPage.mMaterialID != mMaterialID) {
            val selectMaterial = SCDrawingActionSelectMaterial()
            selectMaterial.mMaterialID = drawTurnPage.mMaterialID
            selectMaterial.mOriginatorUserID = drawTurnPage.mOriginatorUserID
            internalSelectMaterial(selectMaterial)
        }
        //mPageNum记录翻页前的页码
        drawTurnPage.mPageNum = mPageNum
        mPageNum = drawTurnPage.mToPresentingPageNum
        mTopOffset = 0
        mZoomScale = 1.0f
        mZoomedOffsetX = 0
        mNumOfPageFlipped++

        val image = mDataSource.pptImageForPageIndex(mPageNum)
        if (image != null) {
            // The counter is already incremented, so the first two flips always warn and take the
            // lock. Later flips do so only if the image was not sent.
            if (!mDataSource.imageSentToPeers(image.serverUrl) || mNumOfPageFlipped <= 2) {
                var lockValue = 3
                val resourceFile = FileUtils.getResourceFileFromUrl(image.serverUrl)
                // A missing file, or one shorter than fileSize, raises the lock value from 3 to 5.
                if (!resourceFile.exists() || resourceFile.length() < image.fileSize) {
                    lockValue = 5
                    Logger.d("============first ")
                }
                if (!SCDataModelBean.isRecordCourse) {
                    mDataSource.notificationFromDrawing(
                            DalvaTorApplication.getAppContext().getStringExt(R.string.live_page_not_sent),
                            SCNotificationType.SCNOTIFY_SEVERE_WARNING, 2000L)
                }
                mDataSource.resetDrawingLock(lockValue)
            }
        }

        mDataSource.relayDrawAction(drawTurnPage)
        // Snapshot only on a real page change; true means moving to a higher page.
        if (drawTurnPage.mPageNum != drawTurnPage.mToPresentingPageNum) {
            mDataSource.snapshotAndMoveOut(drawTurnPage.mPageNum < drawTurnPage.mToPresentingPageNum)
        }
        mDataSource.changeDataToIndex(mPageNum)

        //预发送当前页及后两页的资源，本地文件未就绪的先缓存起来
        for (i in 0..2) {
            val preSendImage = mDataSource.pptImageForPageIndex(mPageNum + i)
            if (preSendImage != null) {
                preSendImage.isForImmediateSend = i == 0
                preSendImage.isForceSend = mNumOfPageFlipped <= 2
                val resourceFile = FileUtils.getResourceFileFromUrl(preSendImage.serverUrl)
                if (resourceFile.exists() && resourceFile.length() >= preSendImage.fileSize) {
                    mDataSource.peerSendingUrl(preSendImage.serverUrl, preSendImage.imageFormat,
                            preSendImage.isForImmediateSend, preSendImage.isForceSend)
                } else {
                    Logger.d("============second ")
                    mHashPeerSendTasks[preSendImage.serverUrl] = preSendImage
                }
                val extraFileList = preSendImage.extraFileList
                if (extraFileList != null) {
                    for (video in extraFileList) {
                        video.isForImmediateSend = i == 0
                        video.isForceSend = true
                        val videoFile = FileUtils.getResourceFileFromUrl(video.serverUrl)
                        if (videoFile.exists() && videoFile.length() >= video.fileSize) {
                            mDataSource.peerSendingUrl(video.serverUrl, video.imageFormat,
                                    video.isForImmediateSend, video.isForceSend)
                            continue
                        }
                        mHashPeerSendTasks[video.serverUrl] = video
                    }
                }
            }
        }

        adjustScrollContents()
        mTemporalLayout.showPercentageLabel(mZoomScale)
        redrawBackgroundLayout(true)
        redrawForegroundLayout(true)
        // A single background element alone does not enable clean page.
        mDataSource.enableCleanPageButton(mDataSource.reservoirBackgroundElements().size > 1 ||
                mDataSource.reservoirDrawingPaths().size > 0)

        // Moves to the page's last drawing offset with unscaled sizes.
        val drawUpDown = SCDrawingActionMoveUpDown()
        drawUpDown.mMaterialID = mMaterialID
        drawUpDown.mPageNum = mPageNum
        drawUpDown.mTopOffset = mDataSource.lastDrawingOffset()
        drawUpDown.mIsDeltaMode = false
        drawUpDown.mDrawingWidth = mVisibleSize.width
        drawUpDown.mDrawingHeight = mVisibleSize.height
        drawUpDown.mOriginatorUserID = LoginManager.getUserId().toLong()
        internalDrawUpDown(drawUpDown)

        // Id 0 commits all remaining pending paths and records a save point for the new page, with
        // a full redraw.
        val drawSave = SCDrawingActionSave()
        drawSave.mMaterialID = mMaterialID
        drawSave.mPageNum = mPageNum
        drawSave.mDrawPathID = 0L
        drawSave.mOriginatorUserID = LoginManager.getUserId().toLong()
        internalDrawSave(drawSave, true)

        mDataSource.onTurnPageWithCheckStudentIsWriting({ }, false)
    }




}
