/*
 * Callback contract between the interactive-exercise photo screens and their owner. It covers each
 * newly created image file, cancelling or confirming the shot, status messages, and the
 * recorded-course check used when previewing.
 */
package com.dalvator.teacher.modules.live.exercises.uploadphoto

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage

interface SCTakePictureInterface {
    /*
     *互动练习图片的拍照回调
     */
    fun newImageFileCreated(userID:Long, localFileAddress:String, angleIndex:Int, pictureTakingID:Long)  //有新图片的拍照（网络上传图片，本地）
    fun cancelTakingPicture(hasContents:Boolean)  //点击返回拍照，拍照结束的流程（如果有拍照的图片，需要清楚图片）在已创建图片的情况下hasContents为true
    fun completeOnTakingPicture(homeworkImage: SCHomeworkImage?)  //确认拍照（拍照界面的流程与拍照按钮的顺序确认）
    /**
     * Forwards a status message from photo posting to the owner, with its severity level and how
     * long it should show.
     */
    fun notificationFromPhotoPosting(notifyString:String, notifyLevel: SCNotificationType, frontShowDuration:Int)

    /*
     *互动练习图片的预览回调
     */
    fun isRecordCourse():Boolean;     //预览输出时区分录播模式与真实直播模式
}
