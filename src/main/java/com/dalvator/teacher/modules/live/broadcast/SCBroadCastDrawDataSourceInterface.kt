/*
 * Connects the drawing view's data-source contract to the live broadcast screen. Drawing state
 * (paths, background and foreground elements, coordinate systems, scroll offset and visible size)
 * is read from and written to the current single material of the ongoing course, which is held
 * statically in SCDataModelBean. UI events go to views looked up by id on the broadcast activity.
 * Drawing actions and image or video URLs are handed to managers on the property service, and
 * writing-right changes go through the method service. Some getters and every updateReservoir
 * method force-unwrap the course, material and page, while the others fall back to empty values.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.draws.SCDrawDataSourceInterface
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.exercises.uploadphoto.SCTakePictureLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.panels.message.SCNotificationUtils
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanLayout
import com.dalvator.teacher.modules.live.userlist.SCSlideView
import com.dalvator.teacher.utils.FileUtils
import java.io.File

/**
 * The constructor parameters share names with the private fields, so the init block below has to
 * assign them explicitly; no field has an initializer.
 */
class SCBroadCastDrawDataSourceInterface(
    mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
    mPropertyService: SCBroadCastPropertyService
) : SCDrawDataSourceInterface {

    /**
     * Guards against stacking error dialogs. It is set when an SCNOTIFY_ERROR dialog opens and
     * cleared in that dialog's button callback, and while it is true further error notifications
     * are dropped.
     */
    var mIsShowingTipsDialog = false
    private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService
    private val mPropertyService: SCBroadCastPropertyService

    override fun totalPagesInDataSource(): Int {

        // The page count is the number of file items in the ongoing material, or 0 when there is
        // no material or no item list; this throws if no course is ongoing.
        return SCDataModelBean.mOngoingCourse!!.mOngoingMaterial?.fileItems?.size ?: 0
    }

    override fun changeDataToIndex(index: Int) {

        val broadCastActivity = mMethodService.broadcastActivity
        val drawLayout = broadCastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout)

        // A line brush set to the clear colour is not kept across a page change: the stub manager
        // reselects the brush view before the switch.
        if (drawLayout.mDrawManager.mBrushOption.mode == SCBrushMode.LINE && drawLayout.mDrawManager.mBrushOption.color == SCBrushColor.SCBrushColorClear) {
            mPropertyService.mStubManager.setSelectBrushView()
        }

        // changeOngoingPage yields a nullable Boolean. Only an explicit true stores index as
        // lastVisitedPageNum; a false result, or null when there is no course or material, leaves
        // the stored page unchanged.
        val transit = SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.changeOngoingPage(index)
        if (transit == true) {
            SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.lastVisitedPageNum = index
        }

        //同步更新另外两个按钮

        broadCastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout)
                .updateState()


        // Runs after the page switch, so the menu text and the teaching-plan state reflect the new
        // index.
        broadCastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).updatePageText()

    }


    override fun enableDrawingTouch(drawingTouchEnabled: Boolean, touchWarningText: String) {
        val broadCast = mMethodService.broadcastActivity
        val drawLayout = broadCast.findViewById<SCDrawLayout>(R.id.drawingLayout)
        drawLayout.enableDrawingTouch(drawingTouchEnabled, touchWarningText)
    }

    override fun reservoirDrawingPaths(): ArrayList<SCPath> {
        // With no course or no current page, a fresh empty list is returned that is not stored in
        // the model, so paths the caller adds to it are lost.
        if (SCDataModelBean.mOngoingCourse == null) return ArrayList()

        if (SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial == null) {
            Logger.d("LiveBroadcast   mOngoingSingleMaterial 为null")
            return ArrayList()
        }

        // Returns the model's own list rather than a copy, so changes the caller makes land in the
        // page. A page whose path list is null throws here.
        return SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.mOngoingSingleMaterial!!.mArrayOfPaths!!
    }

    override fun reservoirBackgroundElements(): ArrayList<SCDrawingElement> {
        val pics = SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mArrayOfBackgroundElements
        // Same fallback as the paths getter: the stored list if present, otherwise a new empty
        // list that is not kept.
        if(pics != null) return pics
        return ArrayList()
    }

    override fun reservoirForegroundElements(): ArrayList<SCDrawingElement> {
        val pics = SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mArrayOfForegroundElements
        if(pics != null) return pics
        return ArrayList()
    }

    override fun reservoirCoordinateSystems(): ArrayList<SCCoordinatesModel> {
       // Unlike the neighbouring getters there is no empty fallback, so a course, a material and a
       // current page are required.
       return SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.mOngoingSingleMaterial!!.mArrayOfCoordinateSystems
    }

    override fun updateLastDrawingOffset(topOffset: Int) {
        // Without a current page the write is silently skipped, and lastDrawingOffset then reads
        // back 0.
        SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mLastDrawingTopOffset =topOffset

    }

    override fun updateLastDrawingVisibleSize(visibleSize: Size) {
        SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mLastDrawingTopOffsetVisibleSize =visibleSize
    }

    override fun lastDrawingOffset(): Int {
        return SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mLastDrawingTopOffset ?: 0
    }

    override fun lastDrawingVisibleSize(): Size {
        // Yields the stored visible size, or Size(0,0) when there is no page or no size has been
        // recorded.
        if(SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mLastDrawingTopOffsetVisibleSize!= null){
            return SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.mOngoingSingleMaterial?.mLastDrawingTopOffsetVisibleSize!!
        }

        return Size(0,0)
    }

    override fun getNextSequenceID(): Int {
        // Sequence IDs come from the course's action counter; this throws when no course is
        // ongoing.
        return SCDataModelBean.mOngoingCourse!!.getNextActionIndex()

    }

    override fun onTouchStartOnDrawView() {
        val broadCastActivity = mMethodService.broadcastActivity
        // A touch on the canvas first hides the menu list when mHasAdjustSize is set.
        if (mPropertyService.mHasAdjustSize) {

            mPropertyService.mAnimationManager.hideMenuList()

        }

        //处理文字输入
        if (mPropertyService.mAddTextLayout != null) {
            // An open text-entry layout is committed by any touch on the canvas. Buttons and
            // background are hidden before clipping, so the bitmap holds only the text.
            if (mPropertyService.mAddTextLayout!!.getTextCharCount() > 0) {

                mPropertyService.mAddTextLayout!!.hideButtonsAndBackground()
                val imageBitmap = mPropertyService.mAddTextLayout!!.clipImageFromLayout()
                //得到富文本layout 的位置

                val imageTextLayoutLeft = mPropertyService.mAddTextLayout!!.left
                // The bitmap's position is converted to drawing-layout coordinates. For example,
                // layout left 300 with drawing padding 40 gives textLeft 260. Layout top 100 plus
                // EditText top 20, minus padding 10, gives textTop 110. A 200×50 bitmap then
                // yields Rect(260,110,460,160).
                val textLeft = imageTextLayoutLeft - broadCastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingLeft

                val imageTextLayoutTop = mPropertyService.mAddTextLayout!!.top + mPropertyService.mAddTextLayout!!.findViewById<EditText>(
                    R.id.mEditText
                ).top

                val textTop = imageTextLayoutTop - broadCastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingTop

                val rect = Rect(textLeft, textTop, textLeft + imageBitmap.width, textTop + imageBitmap.height)

                val drawManager = broadCastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
                drawManager.sendContentToRemote(imageBitmap, rect, null, 4, 1, false, 0)
            }
            // Whether or not any text was typed, the layout is removed and the reference nulled,
            // so later touches skip this block; the typing menu is then hidden and writing rights
            // restored.
            broadCastActivity.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).removeView(mPropertyService.mAddTextLayout!!)
            mPropertyService.mAddTextLayout = null
            mPropertyService.mStubManager.hideTypingMenu()
            //开启老师绘画权限
            mMethodService.restoreWritingRight()
        }
    }


    override fun onDrawBeginsOnDrawView() {
        mPropertyService.mStubManager.isEnableClearButton(true)
    }

    override fun resetDrawingLock(lockingSecs: Int) {
        mPropertyService.mRealTimeManager.resetDrawingLock(lockingSecs)
    }

    override fun enableCleanPageButton(enabled: Boolean) {
        mPropertyService.mStubManager.isEnableClearButton(enabled)
    }

    override fun updateReservoirBackgroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {
        SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.mOngoingSingleMaterial!!.mArrayOfBackgroundElements = arrayOfElements

    }

    override fun updateReservoirDrawingPaths(arrayOfPaths: ArrayList<SCPath>) {
        SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.mOngoingSingleMaterial!!.mArrayOfPaths = arrayOfPaths

    }

    override fun updateReservoirForegroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {
        SCDataModelBean.mOngoingCourse!!.mOngoingMaterial!!.mOngoingSingleMaterial!!.mArrayOfForegroundElements = arrayOfElements

    }

    override fun notificationFromDrawing(notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Long) {
        // Note the argument order: showNotification takes the duration before the level.
        showNotification(notifyString, frontShowDuration, notifyLevel)
    }

    override fun saveAndRevokeWriting(reasonCode: Int): Boolean {
        return mMethodService.saveAndRevokeWriting(reasonCode)
    }

    override fun restoreWritingRight() {
        mMethodService.restoreWritingRight()
    }

    override fun changeDataMaterial(materialID: Long) {
        SCDataModelBean.mOngoingCourse!!.changeOngoingMaterial(materialID)
    }

    override fun pptImageForPageIndex(index: Int): SCPreSendingImage? {
        return SCDataModelBean.mOngoingCourse?.mOngoingMaterial?.getPresendUrlForIndex(index)
    }

    override fun imageSentToPeers(fileUrl: String): Boolean {

        // For recorded courses a URL is reported as already sent, so callers do not wait on a
        // transfer that never happens.
        if (!isRealTimeWork()) return true

        return mPropertyService.mBinaryTransporterManager.urlSentToPeers(fileUrl)
    }

    override fun peerSendingUrl(fileUrl: String, format: Int, forImmediate: Boolean, isForceSend: Boolean) {

        Logger.d("文件通过rtm传输  fileUrl=$fileUrl")
        if (!isRealTimeWork()) return
        // Format 2 takes the video path and also passes the local resource file resolved from the
        // URL; every other format is sent as an image. Both calls use -1 as the target peers.
        if (format != 2) {

            //targetPeers must be -1
            mPropertyService.mBinaryTransporterManager.sendImageFileForUrl(fileUrl, format, -1, forImmediate, isForceSend)
        } else {
            // Reached only for format 2.
            mPropertyService.mBinaryTransporterManager.sendVideoFileForUrl(
                fileUrl, FileUtils.getResourceFileFromUrl(fileUrl).absolutePath, format, -1, forImmediate, isForceSend
            )
        }

    }

    override fun relayDrawAction(drawAction: SCDrawingAction) {
        mPropertyService.mRealTimeManager.enqueueDrawingActionsForSending(drawAction)
    }

    override fun changeBackForwardButtons(backwardEnabled: Boolean, forwardEnabled: Boolean) {
        mPropertyService.mStubManager.resetBackAndForward(backwardEnabled, forwardEnabled)
    }

    override fun retrieveImageFileAt(fileUrl: String): Boolean {
        return mPropertyService.mDownloadManager.downloadUrl(fileUrl)
    }


    override fun uploadImageFile(file: File, fileFormat: Int, imageConvert: Int) {
        mPropertyService.mFileViewModel.uploadImageFile(file, fileFormat, imageConvert)
    }

    override fun editTeacherPhoto(fileUrl: String, userName: String) {
        val broadCastActivity = mMethodService.broadcastActivity

        // Zoom is reset and the slide view hidden before the photo card is laid over the screen.
        mPropertyService.mAnimationManager.setPageIsZoom(false)


        val slideView = broadCastActivity.findViewById<SCSlideView>(R.id.slideView)
        slideView.beVisibleIf(false)

        //绘制照片 资料卡
        mPropertyService.mTakePictureLayout = SCTakePictureLayout(broadCastActivity.findViewById<RelativeLayout>(R.id.screenLayout).context)
        // The card's left edge sits at userListWidth + 2, and it spans visibleDrawingWidth by
        // visibleDrawingHeight from the top.
        mPropertyService.mTakePictureLayout!!.initWithRect(
            Rect(
                SCDrawingDefines.userListWidth + 2,
                0,
                SCDrawingDefines.userListWidth + 2 + SCDrawingDefines.visibleDrawingWidth,
                SCDrawingDefines.visibleDrawingHeight
            ), broadCastActivity.mPictureTakingInterface, SCDataModelBean.getNextEntityID(true), LoginManager.getUserId().toLong(), userName

        )

        broadCastActivity.findViewById<RelativeLayout>(R.id.screenLayout).addView(mPropertyService.mTakePictureLayout)

        // Both posts run on a later main-thread pass, in posting order: informStudentUrl first,
        // then binaryDownloaded. If mTakePictureLayout has been nulled by then, the force-unwrap
        // throws.
        Handler(Looper.getMainLooper()).post {
            (mPropertyService.mTakePictureLayout!!.informStudentUrl(
                LoginManager.getUserId().toLong(),
                userName,
                fileUrl
            ))//老师吧地址放入子URL
        }

        Handler(Looper.getMainLooper()).post(Runnable {
            mPropertyService.mTakePictureLayout!!.binaryDownloaded(
                fileUrl
            )
        })
    }

    override fun clipImageFromDrawingLayout(rect: Rect): Bitmap? {

        return mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout)
            .clipImageFromDrawingLayout(rect)
    }

    override fun onClickRotateTeacherCameraIcon(teacherView: View) {
        val courseLive = SCDataModelBean.mOngoingCourse
        // The camera is switched only while a course is ongoing and the teacher's video is not
        // muted.
        if (courseLive != null && !courseLive.mTeacherVideoMuted) {
            mPropertyService.mCameraView.switchCamera()
        }
    }

    override fun onClickTeacherIcon(teacherView: View) {

        mMethodService.commonTeacherIconClicked(teacherView)
    }

    override fun onClickStudentIcon(studentView: View, userID: Long) {
        mMethodService.commonStudentIconClicked(studentView, userID)
    }

    override fun onTurnPageWithCheckStudentIsWriting(turnPageHandler: () -> Unit, isRevoke: Boolean) {
        val broadCastActivity = mMethodService.broadcastActivity
        if (isRevoke) {
            // When isRevoke is set and the revoke succeeds, the shade shows for 2000 ms and the
            // page turn is delayed by the same 2000 ms, so the shade is seen before the turn. If
            // the revoke returns false, the page turns at once.
            if (this.saveAndRevokeWriting(11)) {
                val drawLayout = broadCastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout)
                drawLayout.mDrawManager.enableDrawingShade(true, 5, "暂时收回学生写板书的权限", 2000)
                Handler(Looper.getMainLooper()).postDelayed({ turnPageHandler.invoke() }, 2000)
            } else {
                turnPageHandler.invoke()
            }
        } else {
            // Without revoking, writing rights are restored before the page turns.
            this.restoreWritingRight()
            turnPageHandler.invoke()
        }
    }

    override fun snapshotAndMoveOut(directionLeft: Boolean) {
        mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).snapshotAndMove(directionLeft)
    }


    // 录播课不做实时传输
    private fun isRealTimeWork(): Boolean {
        // A missing course still counts as real-time; only a recorded course returns false.
        return SCDataModelBean.mOngoingCourse == null || !SCDataModelBean.mOngoingCourse!!.isRecordCourse()
    }


    init {
        this.mMethodService = mMethodService
        this.mPropertyService = mPropertyService
    }



    private fun showNotification(notifyString: String, duration: Long, notifyLevel: SCNotificationType) {
        var mDuration = duration

        // Durations get a floor of 1000 ms: 300 becomes 1000, while 2500 is kept.
        if (mDuration < 1000) {
            mDuration = 1000
        }
        val broadCastActivity = mMethodService.broadcastActivity
        when (notifyLevel) {
            SCNotificationType.SCNOTIFY_SEVERE_WARNING,
            SCNotificationType.SCNOTIFY_WARNING,
            SCNotificationType.SCNOTIFY_INFO -> {
                // A new SCNotificationUtils is built for each message and appends it to the app
                // message list.
                val notificationUtils = SCNotificationUtils(mMethodService.broadcastActivity, mPropertyService)
                notificationUtils.addAppMessage(notifyString, mDuration)
            }
            SCNotificationType.SCNOTIFY_ERROR -> {

                // An error already on screen suppresses the new one entirely; the message is not
                // queued. Levels not listed here are ignored.
                if (mIsShowingTipsDialog) return
                mIsShowingTipsDialog = true
                SingleButtonDialog(
                    broadCastActivity,
                    "提示", notifyString, "知道了", false
                ) {
                    mIsShowingTipsDialog = false
                }

            }
            else -> {
            }
        }
    }
}
