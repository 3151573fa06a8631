/*
 * Holds one homework image: its remote url, local path, size, rotation, homework and user ids,
 * title text, upload state and whether it is a local file. createCutImage builds one for an image
 * cut from the current page, giving it a fresh entity id, the logged-in user as owner and a fixed
 * title.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.util.Size

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

data class SCHomeworkImage(
    var mUrlDownloaded: String,
    var mLocalAddr: String,
    var mImageSize: Size,
    var mRotationAngle: Int,
    var mHomeworkID: Long,
    var mUserID: Long,
    var mUserName: String,
    var cutImageTitleText: String? = null,
    var mUploadImageState: UploadHomeworkImageState = UploadHomeworkImageState.UploadSuccess,
    var isLocalFile: Boolean = false
) {
    companion object {
        /**
         * Local address is empty and rotation is 0, while upload state stays UploadSuccess and
         * isLocalFile stays false by default.
         */
        fun createCutImage(mFileUrl: String, imgWidth: Int, imageHeight: Int): SCHomeworkImage {
            return SCHomeworkImage(mFileUrl,
                "", Size(imgWidth, imageHeight), 0,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.getUserId().toLong(),
                LoginManager.getUserName(), "本页讲义复制"
            )
        }
    }
}
