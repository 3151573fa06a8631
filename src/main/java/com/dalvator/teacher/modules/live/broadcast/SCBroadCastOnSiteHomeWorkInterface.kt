/*
 * Acts as the broadcast activity's side of the on-site homework interface. It turns
 * homework-layout events into dialogs, downloads, uploads and binary sends, and when a session
 * ends it places the students' images on the drawing board. Views are reached through
 * mMethodService.broadcastActivity with findViewById, and shared state lives in mPropertyService.
 * The key piece of that state is mOnsiteHomeworkLayout, which holds the open session and is set to
 * null and removed from the screen in completeOnSiteHomework. Dialog confirm callbacks call back
 * into that layout only while it is still non-null.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlEndOnsiteWork
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCOnsiteHomeworkInterface
import com.dalvator.teacher.modules.live.networkbean.SendCourseSchedulePictureBean
import com.dalvator.teacher.modules.live.userlist.SCSlideView
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import java.io.File

/**
 * MARK: - 课堂互动在线练习课堂接口
 */
class SCBroadCastOnSiteHomeWorkInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                         private val mPropertyService: SCBroadCastPropertyService) : SCOnsiteHomeworkInterface {

    /**
     * Builds a confirmation dialog whose text shows the image count. Only the callback passed
     * after null calls completeHomeworkImmediate, and it checks the layout again because the
     * session may have closed while the dialog was open.
     */
    override fun checkCompletion(arrayOfHomeworkImages: ArrayList<SCHomeworkImage>?) {

            // A null list counts as zero images, so the dialog still opens with a count of 0.
            val imageCount= arrayOfHomeworkImages?.count() ?: 0
            val completeString = String.format(mMethodService.broadcastActivity.getString(R.string.class_on_site_complete), imageCount)
            TwoButtonDialog(mMethodService.broadcastActivity, "是否结束本次拍照答题？", completeString,
                mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_complete_cancel),
                mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_complete_confirm),
                false, null, {
                    if (mPropertyService.mOnsiteHomeworkLayout != null) {
                        mPropertyService.mOnsiteHomeworkLayout!!.completeHomeworkImmediate()
                    }
                }, 1, okTextColor = R.color.red_f5222d)
        }

    /**
     * Always shows the slide view and re-enables page turning. Everything else runs only while a
     * session layout exists, so a null layout leaves the board and session state untouched. With
     * images, it makes two passes: it first checks that every image fits below the current
     * drawing, then inserts them at the same offsets.
     */
    override fun completeOnSiteHomework(arrayOfHomeworkImages: ArrayList<SCHomeworkImage>?) {
        mMethodService.broadcastActivity.findViewById<SCSlideView>(R.id.slideView).beVisibleIf(true)
        mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).enableTurnPage(true,"")
        if (mPropertyService.mOnsiteHomeworkLayout != null) {

            // Placement starts below the lowest existing drawing, so new images never overlap
            // earlier content on this page.
            var currentAddImageY = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.getMaxDrawingYOffset()
            if (arrayOfHomeworkImages != null && arrayOfHomeworkImages.count() > 0) {

                // 先检查当前页剩余高度是否能放下所有图片
                var addCount = 0
                // This pre-pass inserts nothing. If any image would cross yMaxTopOffsetLimit, the
                // method returns early: no image is added, no save is queued, no end message is
                // sent and the layout stays open. Example: visible width 1000 and image width 500
                // give a scale of 2. A name-tag height of 40 becomes 20 in image units, so an
                // image 300 high takes (300+20)*2 = 640. Starting at Y 500 with a limit of 1000,
                // 500+640 exceeds the limit and the dialog appears.
                for (homeworkImage in arrayOfHomeworkImages) {

                    // Images with a width of 2 or less are never placed or measured, yet addCount
                    // still counts them at the increment below.
                    if (homeworkImage.mImageSize.width > 2) {
                        val temp = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mVisibleSize.width.toFloat() / homeworkImage.mImageSize.width.toFloat()

                        val tempBorderSize = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mNameTagHeight.toFloat() / temp

                        val tempImageHeight = ((homeworkImage.mImageSize.height + tempBorderSize) * temp).toInt()
                        if (currentAddImageY + tempImageHeight > mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.yMaxTopOffsetLimit) {
                            // The message reports addCount, the number of images checked before
                            // the first one that did not fit.
                            SingleButtonDialog(mMethodService.broadcastActivity, "",
                                "由于讲义区高度限制，当前页剩余高度最多支持添加" + addCount +
                                        "张图片, 可翻页后尝试添加", "知道了",false)
                            return
                        }
                        currentAddImageY += tempImageHeight
                    }
                    addCount++
                }


                // Y is reset to the same start as the pre-pass, so the images land exactly at the
                // offsets that were checked.
                currentAddImageY = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.getMaxDrawingYOffset()
                for ((index, homeworkImage) in arrayOfHomeworkImages.withIndex()) {
                    if (homeworkImage.mImageSize.width > 2) {
                        // Only index 0 passes true. If the first image is skipped for its width,
                        // no inserted image receives true.
                        mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.insertUnderlyImage(homeworkImage, currentAddImageY, if (index == 0) true else false)

                        val temp = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mVisibleSize.width.toFloat() / homeworkImage.mImageSize.width.toFloat()

                        val tempBorderSize = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mNameTagHeight.toFloat() / temp

                        // This advance uses the same formula as the pre-pass; if the two ever
                        // differ, the check no longer matches the real placement.
                        currentAddImageY += ((homeworkImage.mImageSize.height + tempBorderSize) * temp).toInt()
                    }
                }
            }

            // Queues a save of the current material page, passing 0L and the logged-in user's id
            // converted to Long.
            mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.queueSaveImageInstruction(mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mMaterialID, mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mPageNum,
                0L,
                LoginManager.userId.toLong()
            )
            // The end-of-session control message carries material, page and homework ID.
            // mHomeworkID must be read here, before the layout is set to null further down.
            val endOnsiteHomework = SCControlEndOnsiteWork()
            endOnsiteHomework.mMaterialID = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mMaterialID
            endOnsiteHomework.mPageNum = mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mPageNum
            endOnsiteHomework.mOnsiteHomeworkID = mPropertyService.mOnsiteHomeworkLayout!!.mHomeworkID

            mPropertyService.mRealTimeManager.enqueueControlActionForSending(endOnsiteHomework)
            // The view is removed before the field is cleared, so later callbacks see no open
            // session and skip their layout work.
            mMethodService.broadcastActivity.findViewById<RelativeLayout>(R.id.screenLayout).removeView(mPropertyService.mOnsiteHomeworkLayout)
            mPropertyService.mOnsiteHomeworkLayout = null


            //结束拍照答题后学生视频显示
            mMethodService.broadcastActivity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.updateStudentVideoSession(true)
            //结束拍照答题时，恢复板书权限
            mMethodService.restoreWritingRight()


        }
    }

    /**
     * Returns the download manager's result for the URL unchanged.
     */
    override fun fileDownloaded(fileUrl: String): Boolean {
        return mPropertyService.mDownloadManager.downloadUrl(fileUrl)
    }

    /**
     * Notifications from the homework layout are ignored here.
     */
    override fun notificationFromOnsite(notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Int) {

    }

    override fun getResources(): Resources {
        return mMethodService.broadcastActivity.resources
    }

    /**
     * The desktop is always shown again. Only with an open session does the control button appear
     * and the layout animate toward it.
     */
    override fun minimizeOnsiteHomework() {

        mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
        if (mPropertyService.mOnsiteHomeworkLayout != null) {
            mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).showHomeworkControlButton()

            // The hide animation runs on the main thread 200 ms later, targeting the control
            // button that was just shown.
            val handle = Handler(Looper.getMainLooper())
            handle.postDelayed({
                mPropertyService.mAnimationManager.hideExercisesLayoutAnimation(
                    mPropertyService.mOnsiteHomeworkLayout!!, mMethodService.broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).getHomeworkControlButton())
            },200)

        }
    }

    override fun notifyRotateWithoutImage(userName: String) {
        // The format string receives the user's name once.
        val string = String.format(mMethodService.broadcastActivity.getString(R.string.class_on_site_rotate_no_image), userName)
        SingleButtonDialog(mMethodService.broadcastActivity, "",
            string, mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_not_in_homework_confirm),
            false, {})
    }

    override fun notifyUserHasWritings(userName: String) {
        // The format string receives the same user name for two placeholders.
        val string = String.format(mMethodService.broadcastActivity.getString(R.string.class_on_site_rotate_with_drawing), userName,userName)
        TwoButtonDialog(mMethodService.broadcastActivity, "", string,
            mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_rotate_with_drawing_cancel),
            mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_rotate_with_drawing_confirm),
            false, null, {
                // Rotation runs only if the session is still open when the user confirms.
                if (mPropertyService.mOnsiteHomeworkLayout != null) {
                    mPropertyService.mOnsiteHomeworkLayout!!.rotateImageImmediate()
                }
            }, 1)
    }

    override fun notifyUserNotInOnsiteHomework(userName: String) {
        val string = String.format(mMethodService.broadcastActivity.getString(R.string.class_on_site_not_in_homework), userName)
        SingleButtonDialog(mMethodService.broadcastActivity, "",
            string, mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_no_drawing_confirm), false, {
                                                }
        )
    }

    override fun notifyNoUserInOnsiteHomework() {
        SingleButtonDialog(mMethodService.broadcastActivity, "",
                mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_not_user_in_homework),
                mMethodService.broadcastActivity.getStringExt(R.string.class_on_site_no_drawing_confirm), false, {
            }
        )
    }

    /**
     * Forwards the text and student id to the activity's popover interface unchanged.
     */
    override fun sendPrivateMessageToStudent(msg: String, userId: Long) {
        mMethodService.broadcastActivity.mPopoverInterface.sendPrivateMessage(msg, userId)
    }

    /**
     * The limit of 6 shown here is fixed text; this method does not check the count itself.
     */
    override fun notifyCantChoicePicturesToBlackBoard() {
        SingleButtonDialog(mMethodService.broadcastActivity, "",
            "最多可以选择6张图片",
            mMethodService.broadcastActivity.getStringExt(R.string.i_know), false, {
            }
        )
    }


    /**
     * Logs the URL, then sends the image with -1L and the flags true and false.
     */
    override fun peerSendBinary(fileUrl: String, imageFormat: Int) {
        Logger.d("peerSendBinary  fileUrl=$fileUrl  " )
        mPropertyService.mBinaryTransporterManager.sendImageFileForUrl(fileUrl,imageFormat,
            -1L, true,false)
    }

    /**
     * Uploads only when the local file exists; a missing file is skipped with no message. Material
     * ID and page number are read from the drawing manager at call time and passed as strings,
     * together with the course ids, homework ID and student ID.
     */
    override fun uploadHomeworkImageFile(localFileAddr: String, studentID: Long, versionNumber: Int, homeworkID: Long, isSelectOperation: Boolean) {

        val mImageFileToUpload = File(localFileAddr)
        if (mImageFileToUpload.exists()) {
            val bean = SendCourseSchedulePictureBean(
                mPropertyService.mCourseId,
                mPropertyService.mCourseScheduleId,
                mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mMaterialID.toString(),
                mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mPageNum.toString(),
                localFileAddr,
                mImageFileToUpload,
                homeworkID.toString(),
                studentID.toString(),
                null,
                isSelectOperation
            )
            mPropertyService.mViewModel.sendCourseSchedulePicture(bean)
        }
    }


    /**
     * Tells the layout about the file only when downloadUrl returns true, using the same download
     * manager as fileDownloaded.
     */
    override fun startDownload(mImageUrl: String) {


        val result = mPropertyService.mDownloadManager.downloadUrl(mImageUrl)
        if (result) {
            mPropertyService.mOnsiteHomeworkLayout!!.binaryFileDownloaded(mImageUrl)
        }
    }
}
