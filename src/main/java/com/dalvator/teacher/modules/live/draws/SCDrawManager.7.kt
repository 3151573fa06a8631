package com.dalvator.teacher.modules.live.draws

import android.os.Handler
import android.os.Looper
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCPreSendingBaseBean
import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.communications.SCPreSendingPPTVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeAbstract
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeGeneric
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.pptplayer.PPTVideoPlayBean
import com.dalvator.teacher.utils.FileUtils

class SCDrawManager {
    companion object

    lateinit var mBackImageLayout: SCDrawBackgroundLayout

    lateinit var mDataSource: SCDrawDataSourceInterface

    lateinit var mTemporalLayout: SCDrawTemporalLayout

    private var mMaterialID: Long = 0

    private var mPageNum: Int = 0

    private var mArrayOfPathsNotYetCommitted = ArrayList<SCPath>()

    private var mSaveRestoreManager = SCDrawSaveRestoreManager()

    private var mHashPeerSendTasks = HashMap<String, SCPreSendingBaseBean>()

    var mShape: SCShapeAbstract = SCShapeFreeDraw()
        private set

    fun changeShape(shapeType: Int, shapeDescription: SCShapeDescription) {

        // While a generic shape is still loading, clicks are ignored. The current shape is neither
        // post-processed nor replaced.
        if (mShape is SCShapeGeneric && !(mShape as SCShapeGeneric).mIsInit) {
            //正在加载图形，过怎么点都无效
            return
        }
        // The outgoing shape is post-processed before mShape is reassigned.
        mShape.postprocessingGraph(this)
        val tempShape : SCShapeAbstract? = SCShapeAbstract.buildShape(shapeType, shapeDescription)
        // If buildShape returns null, free draw is used, but it keeps the requested description.
        if (tempShape == null) {
            mShape = SCShapeFreeDraw()
            mShape.mShapeDescription = shapeDescription
        } else {
            mShape = tempShape
        }
        // Free draw gets writing rights back. Any other shape reports feedback event 3001 with its
        // type as "code".
        if (mShape is SCShapeFreeDraw) {
            mDataSource.restoreWritingRight()
        }
        if (mShape !is SCShapeFreeDraw) {
            SCEventFeedBackModel.eventTeacher(
                3001,
                hashMapOf("code" to shapeType.toString())
            )
        }
        if (mShape.mShapeType in 2000 .. 2518 || mShape.mShapeType == 2200 || mShape.mShapeType == 2406 || (mShape.mShapeType in 1000 .. 1016) || (mShape.mShapeType in 2200 .. 2013) || (5000 .. 5020).contains(mShape.mShapeType)) {
            //一旦切换到图形，则自动切换画笔为直线
            if (mShape is SCShapeGeneric) {
                (mShape as SCShapeGeneric).mShapeOption = SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)
            }
            //检查该图形是否支持填充
            if (mShape is SCShapeGeneric) {
                (mShape as SCShapeGeneric).checkCanFillColor(this.mTemporalLayout.context, this)
            }
            //只要切换到图形，则需要老师把网络画笔暂时收回
            if (this.mDataSource.saveAndRevokeWriting(2)) {
                this.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
                // The posted lambda reads mShape when it runs, so if the shape changes within
                // those 2000 ms, initGraph is called on the newer shape.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        this.mShape.initGraph(this)
                    }, 2000
                )
            } else {
                this.mShape.initGraph(this)
            }
        } else if ((mShape.mShapeType in 100 .. 102)) {
            //一旦切换到瞬态写板
            val revokeCode = if (mShape.mShapeType == 100) {
                3
            } else if (mShape.mShapeType == 101 || mShape.mShapeType == 102) {
                10
            } else {
                2   //其他情况，一般不会出现
            }
            // If saveAndRevokeWriting returns true, the shade is shown and initGraph waits 2000
            // ms. Otherwise it runs at once.
            if (this.mDataSource.saveAndRevokeWriting(revokeCode)) {
                this.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        this.mShape.initGraph(this)
                    }, 2000
                )
            } else {
                this.mShape.initGraph(this)
            }
        } else {
            this.mShape.initGraph(this)
        }
    }

    fun moveBack() {
        // At the oldest saved image this returns early, so nothing is queued and the buttons keep
        // their state.
        val savedImage:SCSavedImage = this.mSaveRestoreManager.moveToPreviousSavedImage() ?: return
        this.queueRestoreImageInstruction(this.mMaterialID, this.mPageNum, savedImage.mInstructionIndex, true, LoginManager.getUserId().toLong())
        this.recalculateBackForward()
    }

    fun moveForward() {
        val savedImage:SCSavedImage = this.mSaveRestoreManager.moveToNextSavedImage() ?: return
        this.queueRestoreImageInstruction(this.mMaterialID, this.mPageNum, savedImage.mInstructionIndex, true, LoginManager.getUserId().toLong())
        this.recalculateBackForward()
    }

    private fun recalculateBackForward() {
        val currentImage: SCSavedImage? = this.mSaveRestoreManager.getCurrentSavedImage()
        if (currentImage == null) {
            // Without a saved image both buttons are disabled. Otherwise back is enabled unless
            // this is the first image, and forward unless it is the last.
            this.mDataSource.changeBackForwardButtons(false, false)
        } else {
            this.mDataSource.changeBackForwardButtons(!(currentImage.mIsFirstImage), !(currentImage.mIsLastImage))
        }
    }

    /**
     * All pending paths except the one matching exceptionPathID are committed as a single save
     * with mDrawPathID 0. The matching path stays pending. If no path matches, everything is
     * committed. If nothing is pending, nothing is saved.
     */
    fun savePathsOtherThan(exceptionPathID: Long) {
        var exceptionPath:SCPath? = null

        for (path in mArrayOfPathsNotYetCommitted) {
            if (path.pathId == exceptionPathID) {
                // Breaking right after remove() keeps the for-loop iterator from being advanced
                // over a modified list, which would throw ConcurrentModificationException.
                this.mArrayOfPathsNotYetCommitted.remove(path)
                exceptionPath = path
                break
            }
        }

        if (mArrayOfPathsNotYetCommitted.size > 0) {
            val save:SCDrawingActionSave = SCDrawingActionSave()
            save.mMaterialID = this.mMaterialID
            save.mPageNum = this.mPageNum
            save.mDrawPathID = 0
            save.mOriginatorUserID = LoginManager.getUserId().toLong()
            internalDrawSave(save, false)
        }
        mArrayOfPathsNotYetCommitted.clear()
        exceptionPath?.let { this.mArrayOfPathsNotYetCommitted.add(it) }
    }

    fun restoreToLastSaved(sendData: Boolean) {
        // -1 is passed when no saved image exists.
        var lastInstructionIndex: Int = -1
        if (mSaveRestoreManager.getCurrentSavedImage() != null) {
            lastInstructionIndex = mSaveRestoreManager.getCurrentSavedImage()!!.mInstructionIndex
       }

        queueRestoreImageInstruction(
            this.mMaterialID,
            this.mPageNum,
            lastInstructionIndex,
            sendData,
            LoginManager.getUserId().toLong()
        )
    }


    fun binaryFileDownloaded(fileUrl: String) {
        val peerTask = this.mHashPeerSendTasks[fileUrl]
        // The task is removed once sent. A repeated or unknown URL does nothing, because every
        // branch below needs a task.
        if (peerTask != null) {
            this.mDataSource.peerSendingUrl(peerTask.serverUrl, peerTask.imageFormat, peerTask.isForImmediateSend, peerTask.isForceSend)
            this.mHashPeerSendTasks.remove(fileUrl)
        }
        if (peerTask is SCPreSendingPPTVideo) {
            // A PPT video task uses its parent image URL as the background, not fileUrl.
            this.mBackImageLayout.setupBackgroundImage(peerTask.parentImageUrl, PPTVideoPlayBean(peerTask.serverUrl, peerTask.timeLine))
        } else if (peerTask is SCPreSendingImage) {


            val imageTask = peerTask
            // Only the first extra file is used as the video.
            if (!imageTask.extraFileList.isNullOrEmpty()){
                imageTask.extraFileList!!.first().run {
                    this@SCDrawManager.mBackImageLayout.setupBackgroundImage(fileUrl, PPTVideoPlayBean(this.serverUrl, this.timeLine))
                }
            } else {
                this.mBackImageLayout.setupBackgroundImage(fileUrl)
            }
        } else if (peerTask != null) {
            this.mBackImageLayout.setupBackgroundImage(fileUrl)
        }
    }

    fun  binaryFileDownloadFailed(fileUrl: String) {
        this.mBackImageLayout.binaryDownloadFailed(fileUrl, mDataSource)
    }

    private var mCroppedImageFilePath:String? = null; //将当前的背景与画笔截图上传并让所有人增加一个图片

    private var mCroppedImageFormat:Int = 1          //截屏的格式

    private var mCroppedImageWaitingTime:Long = 3000    //截屏等待时长，默认3秒

    private var mPostImageInBack = false

    fun binaryFileUploadSuccess(retFileUrl: String) {
        // Results shorter than 2 characters are ignored, and the cropped file is kept.
        if (retFileUrl.length < 2) return
        val currentPath = this.mCroppedImageFilePath ?: return
        FileUtils.copyLocalFileToResourceUrl(currentPath, retFileUrl)
        FileUtils.deleteLocalFile(currentPath)
        // Clearing the path makes a repeated success callback return early at the previous check.
        mCroppedImageFilePath = null

        //上传成功后通知所有人刷新
        mDataSource.peerSendingUrl(retFileUrl, mCroppedImageFormat, true, false)

        //非瞬态板且在新后台打开时立即处理，否则等待截屏等待时长的一半（至少1秒）
        val delayTime = (mCroppedImageWaitingTime / 2L).run {if (this < 1000L) 1000L else this }
        // There is no delay only when the shape is neither 100 nor 101 and mPostImageInBack is
        // set. Otherwise delayTime is used.
        val realDelayTime =  if (mShape.mShapeType != 101 && mShape.mShapeType != 100 && mPostImageInBack) 0L else delayTime

        Handler(Looper.getMainLooper()).postDelayed(
            {
                processBinaryFileUploadedImmediate(retFileUrl)
            }, realDelayTime
        )
    }
}
