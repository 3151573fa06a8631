/*
 * Implements the photo-taking callbacks for the live broadcast activity, working on the activity's
 * layouts and the shared course data in SCDataModelBean. A finished photo is sent to peers unless
 * the course is recorded, then inserted into the handout after a delay. Both finishing and a
 * confirmed cancel remove the photo layout, show the slide view again outside recorded courses,
 * re-enable drawing touch and restore writing rights. New photo files are passed on to the on-site
 * homework uploader.
 */
package com.dalvator.teacher.modules.live.broadcast

import kotlinx.android.synthetic.main.activity_live_broadcast.*
import android.os.Handler
import android.os.Looper
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import com.dalvator.teacher.modules.live.exercises.uploadphoto.SCTakePictureInterface

/**
 * 功能：参看SCTakePictureInterface注释
 */

class PictureTakingInterface (val activity: SCLiveBroadCastActivity) : SCTakePictureInterface {

     /**
      * Delegates to the shared course data, so the answer follows SCDataModelBean rather than any
      * state held here.
      */
     override fun isRecordCourse(): Boolean {
        return SCDataModelBean.isRecordCourse()
    }
    /**
     * 功能：将上课过程中拍照那张图片贴到讲义区
     */
    override fun completeOnTakingPicture(homeworkImage: SCHomeworkImage?) {
        // An image that is missing, or whose width is 2 or less (a null size counts as 0), is only
        // logged; the teardown further down still runs.
        if (null == homeworkImage || (homeworkImage.mImageSize?.width ?: 0) <= 2) {
            Logger.d("贴图到讲义区错误，是否为空${homeworkImage == null} 高度=${homeworkImage?.mImageSize?.width ?: 0}")
        }else {
            // Peers get the download URL only in a live course; a recorded course skips the send
            // and only inserts locally.
            if (!SCDataModelBean.isRecordCourse()) {
                activity.mDrawingDataSource.peerSendingUrl(
                    homeworkImage.mUrlDownloaded, 1, true, false)
            }
            // The progress indicator stays up until the delayed block below hides it, whichever
            // branch that block takes.
            activity.showProgress()
            // The insert waits 100 ms in a recorded course and 3000 ms otherwise.
            Handler(Looper.getMainLooper()).postDelayed({
                // insertUnderlyImage places the image at the current maximum drawing Y offset and
                // reports whether the page had room; on success a save is queued for the current
                // material and page with the logged-in user's id.
                if (activity.drawingLayout.mDrawManager.insertUnderlyImage(homeworkImage, activity.drawingLayout.mDrawManager.getMaxDrawingYOffset())) {
                    Logger.d("当前讲义的剩余高度可以贴下此图片执行save")
                    activity.drawingLayout.mDrawManager.queueSaveImageInstruction(activity.drawingLayout.mDrawManager.mMaterialID,
                        activity.drawingLayout.mDrawManager.mPageNum, 0L,LoginManager.userId.toLong())
                } else {
                    Logger.d("当前讲义的剩余高度不足以贴下此图片")
                    // When the page lacks room, nothing is saved and a single-button dialog tells
                    // the teacher to switch to another page.
                    SingleButtonDialog(activity,
                        "提示",
                        "当前讲义的剩余高度不足以贴下此图片请换一页",
                        activity.getStringExt(R.string.i_know))
                }
                activity.hideProgress()
            }, if (SCDataModelBean.isRecordCourse()) 100L else 3000L)
        }
        // The teardown from here on runs whether or not the image was usable; the !! throws if no
        // course is ongoing.
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo += 2
        val screenLayout = activity.screenLayout
        // Removing the view and then nulling the reference keeps mTakePictureLayout null once the
        // layout is off screen.
        screenLayout.removeView(activity.mPropertyInfo.mTakePictureLayout)
        activity.mPropertyInfo.mTakePictureLayout = null
        if (!SCDataModelBean.isRecordCourse()) {
            activity.slideView.beVisibleIf(true)
        }
        // These last steps match the onOk path in cancelTakingPicture, which repeats the teardown
        // but skips the counter increase.
        activity.drawingLayout.enableDrawingTouch(true,
            "课堂作业中")
        activity.mMethodInfo.restoreWritingRight()
    }

    /**
     * 功能：取消拍照前弹出确认对话框
     * @param hasContents :为true时使用有内容时的取消提示语，否则使用无内容时的取消提示语
     */
    override fun cancelTakingPicture(hasContents: Boolean) {

        // hasContents picks each of the three dialog strings, so both the prompt and the button
        // labels change with it.
        val cancelTips = activity.getStringExt(if (hasContents) R.string.photo_edit_cancel_with_contents
        else R.string.photo_edit_cancel_without_contents)
        val noCancel = activity.getStringExt(if (hasContents) R.string.photo_edit_nocancel_with_contents
        else R.string.photo_edit_nocancel_without_contents)
        val cancelConfirm = activity.getStringExt(if (hasContents) R.string.photo_edit_cancel_continue_with_contents
        else R.string.photo_edit_cancel_continue_without_contents)

        // Only onOk tears down the photo layout; onCancel does nothing, so the photo screen stays
        // open.
        TwoButtonDialog(activity,
            "",
            cancelTips,
            noCancel,
            cancelConfirm,
            onOk = {
                activity.screenLayout.removeView(activity.mPropertyInfo.mTakePictureLayout)
                activity.mPropertyInfo.mTakePictureLayout = null
                if (!SCDataModelBean.isRecordCourse()) {
                    activity.slideView.beVisibleIf(true)
                }
                activity.drawingLayout.enableDrawingTouch(true,
                    "课堂作业中")
                activity.mMethodInfo.restoreWritingRight()
            },
            onCancel = {},
            type = 1)
    }
    /**
     * 功能：上传新拍摄的图片文件
     */
    override fun newImageFileCreated(userID: Long, localFileAddress: String, angleIndex: Int, pictureTakingID: Long) {
        // Forwards the local file path, user id and pictureTakingID to the on-site homework
        // uploader, with 0 as the third argument.
        activity.mOnSiteHomeworkInterface.uploadHomeworkImageFile(localFileAddress, userID, 0, pictureTakingID)
    }
    /**
     * 功能：参看SCTakePictureInterface的注释代码
     */
    override fun notificationFromPhotoPosting(notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Int) {

    }

}
