/*
 * Declares the callbacks an onsite homework component uses to reach its host: user-facing notices,
 * minimizing, completion checks, peer image sending, private reminders to students, file download
 * and upload, and leveled notifications. Implementers decide the behavior, and the interface fixes
 * only names and parameters.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.content.res.Resources
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import java.util.ArrayList

interface SCOnsiteHomeworkInterface {
    /**
     * The Resources the onsite draw view is set up with.
     */
    fun getResources(): Resources

    /**
     * Each notify method that names a user takes that user's name, so the host can word the
     * message.
     */
    fun notifyCantChoicePicturesToBlackBoard()
    fun notifyUserHasWritings(userName: String)
    fun notifyUserNotInOnsiteHomework(userName: String)
    fun notifyRotateWithoutImage(userName: String)
    fun notifyNoUserInOnsiteHomework()
    fun minimizeOnsiteHomework()


    /**
     * 完成
     * @param arrayOfHomeworkImages
     */
    fun completeOnSiteHomework(arrayOfHomeworkImages: ArrayList<SCHomeworkImage>?)

    /**
     * 检测完成情况
     * @param arrayOfHomeworkImages
     */
    fun checkCompletion(arrayOfHomeworkImages: ArrayList<SCHomeworkImage>?)


    /**
     * 点对点发图
     * @param fileUrl
     * @param imageFormat
     */
    fun peerSendBinary(fileUrl: String, imageFormat: Int)


    /**
     * 发消息提醒学生回答问题
     * @param msg
     * @param userId
     */
    fun sendPrivateMessageToStudent(msg: String, userId: Long)


    /**
     * fileDownloaded reports whether the file for a URL is already present, which a caller can
     * check before calling startDownload.
     */
    fun fileDownloaded(fileUrl: String): Boolean
    fun startDownload(url: String)

    /**
     * 是否要通知学生已看
     * 是否反发学生图片
     */
    fun uploadHomeworkImageFile(
        localFileAddr: String,
        studentID: Long,
        versionNumber: Int,
        homeworkID: Long,
        isSelectOperation: Boolean = false
    )


    fun notificationFromOnsite(
        notifyString: String,
        notifyLevel: SCNotificationType,
        frontShowDuration: Int
    )

}
