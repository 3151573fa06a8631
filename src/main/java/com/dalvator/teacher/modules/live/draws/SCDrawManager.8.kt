package com.dalvator.teacher.modules.live.draws

import android.graphics.Rect
import android.util.Size
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawCircle
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionRestore
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeAbstract
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import kotlin.math.max
import kotlin.math.min

class SCDrawManager {

    private var mIsRevokingStudentWriting: Boolean = false

    lateinit var mDataSource: SCDrawDataSourceInterface

    var mMaterialID: Long = 0L
    var mPageNum: Int = 0

    //图片相关
    private var mCroppedImageRect: Rect? = null
    private var mCroppedImageFilePath: String? = null
    private var mPostImageInBack = false
    private var mTopOffset = 0              // top of the visible part
    private var mZoomedOffsetX = 0          // horizontal offset when zoomed

    private var mShape: SCShapeAbstract = SCShapeFreeDraw()  // default
    private var mZoomScale = 1.0f
    var mMaxNumberOfScreen = 20f        // can be changed as needed

    private val mNameTagHeight = DisplayUtils.dp2px(DalvaTorApplication.getAppContext(),40F)//名字条高度，用于显示名字头像等
    /**
     * -1 means no upload is being waited on; 0, 1 and 2 select the failure message in
     * binaryFileUploadFailure.
     */
    private var mCurrWaitingCode = -1   // no wait
    private var mVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight) //白板大小

    /**
     * @brief 图片确认回调时更新绘制管理器
     */
    private fun processBinaryFileUploadedImmediate(retFileUrl: String) {
        // Resetting the wait code first means a later binaryFileUploadFailure matches no branch of
        // its when and posts nothing.
        mCurrWaitingCode = -1
        enableDrawingShade(false, 1, "传送给学生", 5000)

        if (mShape.mShapeType == 101) {        // transfer image
            // Returns without changing the shape, although the wait code and drawing shade have
            // already been reset above.
            if (mCroppedImageRect == null) return

            val anID = SCDataModelBean.getNextEntityID(true)
            val anShapeDescription = SCShapeDescription(anID, 0, mCroppedImageRect!!, retFileUrl, 0, 0, 0, 0f, 0f);
            changeShape(102, anShapeDescription);
            mCroppedImageRect = null;
        } else if (mShape!!.mShapeType == 100) {        // cut image
            val name = SCDataModelBean.getTimeStampSince20190501();
            val materialID = mMaterialID;
            val pageNum = mPageNum;
            // Every source and destination value is multiplied by the same factor 4, so the crop
            // keeps its proportions. X includes the zoomed horizontal offset, but Y does not
            // include mTopOffset, which is passed separately as destinationOffsetY. For example,
            // left 10 with offset 5 gives sourceX 60.
            val sourceX = (mCroppedImageRect!!.left + mZoomedOffsetX)*4;
            val sourceY = mCroppedImageRect!!.top*4;
            val sourceWidth = (mCroppedImageRect!!.right - mCroppedImageRect!!.left)*4;
            val sourceHeight = (mCroppedImageRect!!.bottom - mCroppedImageRect!!.top)*4;
            val destinationX = (mCroppedImageRect!!.left + mZoomedOffsetX)*4;
            val destinationY = mCroppedImageRect!!.top*4;
            val destinationWidth = (mVisibleSize.width*mZoomScale)*4;
            val destinationHeight = (mVisibleSize.height*mZoomScale)*4;
            val destinationOffsetY = (mTopOffset * mZoomScale)*4;
            val shouldUseExistingSnapshot = true;
            queueDrawingCutImagePortion(
                materialID,
                pageNum,
                sourceX.toInt(),
                sourceY.toInt(),
                sourceWidth.toInt(),
                sourceHeight.toInt(),
                destinationX.toInt(),
                destinationY.toInt(),
                destinationWidth.toInt(),
                destinationHeight.toInt(),
                destinationOffsetY.toInt(),
                shouldUseExistingSnapshot,
                name,
                LoginManager.getUserId().toLong(),
                SCDataModelBean.getNextEntityID(true),
                retFileUrl
            );
            val anID = SCDataModelBean.getNextEntityID(true);
            changeShape(-1, SCShapeDescription(anID));
            mCroppedImageRect = null;
        } else if (mCroppedImageRect != null) {        // draw photo
            // When posting in the background, the photo goes to the data source instead of being
            // drawn, but the save point below is still queued.
            if (mPostImageInBack) {
                mDataSource.editTeacherPhoto(retFileUrl, "来自任课教师")
            } else {
                val anID = SCDataModelBean.getNextEntityID(true);
                val userID = LoginManager.getUserId().toLong();
                val userID2 = LoginManager.getUserId().toLong();

                queueDrawImageInstruction(
                    mMaterialID,
                    mPageNum,
                    retFileUrl,
                    (mVisibleSize.width * mZoomScale * 4.0f).toInt(),
                    (mVisibleSize.height * mZoomScale * 4.0f).toInt(),
                    (mCroppedImageRect!!.right - mCroppedImageRect!!.left) * 4,    // width will be added to the canvas
                    (mCroppedImageRect!!.bottom - mCroppedImageRect!!.top) * 4,
                    0,
                    (mTopOffset * mZoomScale * 4.0f).toInt(),
                    anID,
                    userID,
                    userID2,
                    1,
                    0,
                    0,
                    (mCroppedImageRect!!.left + mZoomedOffsetX)*4,
                    (mCroppedImageRect!!.top)*4,
                    SCDataModelBean.getNextEntityID(true),
                    true,
                    ""
                );
            }

            // A save point is queued after the image in both sub-branches, and the shape is then
            // reset to -1.
            queueSaveImageInstruction(mMaterialID, mPageNum, 0, LoginManager.getUserId().toLong(), );
            val nextID = SCDataModelBean.getNextEntityID(true);
            changeShape(-1, SCShapeDescription(nextID));
            mCroppedImageRect = null;
        }
    }

    fun binaryFileUploadFailure() {
        // Only codes 0, 1 and 2 produce a notification, and -1 or any other value is ignored.
        // Codes 1 and 2 also restore to the last saved state before notifying.
        when (mCurrWaitingCode) {
            0 -> {
                Logger.d("由于网络问题，小黑板的内容没有传输给学生")
                mDataSource.notificationFromDrawing("由于网络问题，小黑板的内容没有传输给学生。", SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
            }
            1 -> {
                restoreToLastSaved(false)
                Logger.d("由于网络问题，划定区域的内容没有传输给学生")
                mDataSource.notificationFromDrawing("由于网络问题，划定区域的内容没有传输给学生。", SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
            }
            2 -> {
                restoreToLastSaved(false)
                Logger.d("由于网络问题，拍摄/照片的内容没有传输给学生")
                mDataSource.notificationFromDrawing("由于网络问题，拍摄/照片的内容没有传输给学生。", SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
            }
        }

        val strMessage: String?
        if (mCroppedImageFilePath == null) {
            strMessage = null
        } else {
            strMessage = ""
        }
    }

    // Inserts image into background
    fun insertUnderlyImage(anImage: SCHomeworkImage, currentTopOffset: Int, needScrollPage: Boolean = true): Boolean {
        Logger.d("LiveBroadcast: insertUnderlyImage ${anImage.mImageSize.width} ${anImage.mImageSize.height}")
        val name = anImage.mUrlDownloaded
        val visibleWidth = mVisibleSize.width.toFloat()
        // scale maps image pixels to whiteboard width. Dividing the name-tag height by it keeps
        // the tag at mNameTagHeight pixels once the image height is scaled back.
        val scale = visibleWidth / anImage.mImageSize.width
        val nametagReally = mNameTagHeight/scale//加名字条图片的用白板等比缩小
        val oriImgRealHeight = anImage.mImageSize.height + nametagReally
        //表头和图片/白板等比大
        val finalHeight = (oriImgRealHeight * scale).toFloat()

        var s = getMaxSingleHeightOfBackgroundImage() //白板 or 题目
        s = max(s, mVisibleSize.height)
        val adjustedHeight = finalHeight.toInt()

        // Rejects the image if its bottom would pass the easel limit. The limit is s *
        // mMaxNumberOfScreen * zoom minus one visible height, divided back by zoom. With s 1000,
        // 20 screens, zoom 1 and visible height 600 the limit is 19400, so topOffset 19000 plus
        // height 500 is refused.
        if (mTopOffset + adjustedHeight > (s * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale) {//上移的高度会超出规定的easel可容纳的最大高度
            mDataSource.notificationFromDrawing(DalvaTorApplication.getAppContext().getStringExt(R.string.live_down_page_tip), SCNotificationType.SCNOTIFY_SEVERE_WARNING, 2000);
            return false;
        }
        val userID = anImage.mUserID;
        val userID2 = LoginManager.getUserId().toLong();
        queueDrawImageInstruction(
            mMaterialID,
            mPageNum,
            name,
            mVisibleSize.width,
            mVisibleSize.height,
            mVisibleSize.width,    // width will be added to the canvas
            adjustedHeight,    // use scaled value
            (nametagReally*scale).toInt(),
            currentTopOffset,
            anImage.mHomeworkID,
            userID,
            userID2,
            0,
            0,
            0,
            0,
            0,
            SCDataModelBean.getNextEntityID(true),
            needScrollPage,
            anImage.cutImageTitleText,
            anImage.isLocalFile
        );
        return true;
    }

    fun insertOrUpdateForegroundBlock(offsetX: Int, offsetY: Int, topOffset: Int, blockWidth: Int, blockHeight: Int, drawWidth: Int, drawHeight: Int, imageCode: Int, elementID: Long, isExitForeground: Boolean) {
        var adjustedOffsetX: Int
        var adjustedOffsetY: Int
        // Clamps the block into [0, drawWidth - blockWidth]. For example, drawWidth 800,
        // blockWidth 200 and offsetX 700 give 600. Because min runs after max, a block wider than
        // the canvas ends up at a negative offset. When exiting the foreground, offsets pass
        // through unchanged.
        if (!isExitForeground) {        // 限制挡板在画布范围内
            adjustedOffsetX = max(0, offsetX)
            adjustedOffsetX = min(drawWidth - blockWidth, adjustedOffsetX)
            adjustedOffsetY = max(0, offsetY)
            adjustedOffsetY = min(drawHeight - blockHeight, adjustedOffsetY)
        } else {
            adjustedOffsetX = offsetX
            adjustedOffsetY = offsetY
        }

        val userID2 = LoginManager.getUserId().toLong();
        val userID3 = LoginManager.getUserId().toLong();
        // Foreground blocks use the same draw-image instruction as pictures, with "NoURL", mode 2
        // and imageCode instead of an image address.
        queueDrawImageInstruction(mMaterialID, mPageNum, "NoURL", drawWidth, drawHeight, blockWidth, blockHeight, 0, topOffset, 0, userID2, userID3, 2, imageCode, 0, adjustedOffsetX, adjustedOffsetY, elementID, true, "")
    }

    // 画线 toFill为1时颜色透明度改为CC
    fun queueDrawLine(arrayOfPoints: ArrayList<SCPointW>, drawWidth: Int, drawHeight: Int, topOffset: Int, totalSum: Int, materialID: Long, pageNum: Int,
                      brushOpt: SCBrushOpt, isStraight: Boolean, sendData: Boolean, pathID: Long, userID: Long, toFill: Int = 0) {
        val aDrawInstruction = SCDrawingActionLine()
        aDrawInstruction.mDrawingWidth = drawWidth
        aDrawInstruction.mDrawingHeight = drawHeight
        aDrawInstruction.mTopOffset = topOffset
        aDrawInstruction.mTotalSum = totalSum
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mBrushOpt = brushOpt.copy()
        aDrawInstruction.mIsStraight = isStraight
        aDrawInstruction.mSendData = sendData
        aDrawInstruction.mDrawPathID = pathID
        aDrawInstruction.mOriginatorUserID = userID
        aDrawInstruction.mToFill = toFill

        // The point list is copied, so later adds or removes on the caller's list do not change
        // the queued instruction.
        aDrawInstruction.mDrawingPoints = ArrayList(arrayOfPoints)
        // Replaces the first two characters of the color string with "CC", for example "FF112233"
        // to "CC112233". Strings of length 2 or less are left unchanged.
        if (toFill == 1 && aDrawInstruction.mBrushOpt.color.color.length > 2) {
            val subString = aDrawInstruction.mBrushOpt.color.color.subSequence(2, aDrawInstruction.mBrushOpt.color.color.length)
            aDrawInstruction.mBrushOpt.color.color  = "CC$subString"
        }
        enqueueDrawAction(aDrawInstruction)
    }

    // 画圆
    fun queueDrawCircle(center: SCPointW, radius: Int, fillOption: Boolean, startingAngle: Int, endAngle: Int, topOffset: Int, totalSum: Int, materialID: Long, pageNum: Int, drawWidth: Int, drawHeight: Int,
                        brushOpt: SCBrushOpt, sendData: Boolean, pathID: Long, userID: Long, toFill: Boolean = false) {
        val aDrawInstruction = SCDrawActionDrawCircle()
        aDrawInstruction.mCenterX = center.x
        aDrawInstruction.mCenterY = center.y
        aDrawInstruction.mRadius = radius
        aDrawInstruction.mFillOption = fillOption
        aDrawInstruction.mStartingAngle = startingAngle
        aDrawInstruction.mEndAngle = endAngle
        aDrawInstruction.mTopOffset = topOffset
        aDrawInstruction.mTotalSum = totalSum
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mDrawingWidth = drawWidth
        aDrawInstruction.mDrawingHeight = drawHeight
        aDrawInstruction.mBrushOpt = brushOpt.copy()
        aDrawInstruction.mSendData = sendData
        aDrawInstruction.mDrawPathID = pathID
        aDrawInstruction.mOriginatorUserID = userID
        enqueueDrawAction(aDrawInstruction)
    }

    // 保存
    fun queueSaveImageInstruction(materialID: Long, pageNum: Int, pathID: Long, userID: Long) {
        val aDrawInstruction = SCDrawingActionSave()
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mDrawPathID = pathID
        aDrawInstruction.mOriginatorUserID = userID
        enqueueDrawAction(aDrawInstruction)
    }

    // 恢复到指定的保存点
    fun queueRestoreImageInstruction(materialID: Long, pageNum: Int, instructionIndex: Int, sendData: Boolean, userID: Long) {
        val aDrawInstruction = SCDrawingActionRestore()
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mRestoreToIndex = instructionIndex
        aDrawInstruction.mSendData = sendData
        aDrawInstruction.mOriginatorUserID = userID
        enqueueDrawAction(aDrawInstruction)
    }

    // 翻页，先检查学生是否正在书写
    fun queueTurnPageInstruction(materialID: Long, fromPageNum: Int, toPageNum: Int, userID: Long) {
        // Only one page turn can be pending at a time. The flag stays set until the data source
        // runs the callback, and any calls made before then are dropped.
        if (mIsRevokingStudentWriting) {
            return
        }
        mIsRevokingStudentWriting = true;
        mDataSource.onTurnPageWithCheckStudentIsWriting({
            // The save is queued before the turn-page action and uses the manager's own
            // mMaterialID and mPageNum, not the parameters.
            queueSaveImageInstruction(mMaterialID, mPageNum, 0, LoginManager.getUserId().toLong());

            val aDrawInstruction = SCDrawingActionTurnPage();
            aDrawInstruction.mMaterialID = materialID;
            aDrawInstruction.mPageNum = fromPageNum;
            aDrawInstruction.mToPresentingPageNum = toPageNum;
            aDrawInstruction.mOriginatorUserID = userID;
            enqueueDrawAction(aDrawInstruction);
            mIsRevokingStudentWriting = false
        }, true);
    }

}
