/*
 * Decodes a student's status reply from comma-separated text. The reply holds three permission
 * flags, the user id, device and version data, a balance, three permission-prompt counts and a
 * lost-data flag. The parser checks the length, runs the numeric check over the field span, then
 * assigns each index in turn to a new instance. toString yields an empty string, so this type is
 * read here but never encoded.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

open class SCStatusUserResponse : SCStatusAction(SCAction.ACTION_STUDENT_STATUS_RESPONSE) {
    /**
     * The permission flags default to true, so an instance built without parsing reports every
     * permission as granted.
     */
    var mCameraPermitted : Boolean = true
    var mPhotoRollPermitted : Boolean = true
    var mMicrophonePermitted : Boolean = true
    var mOrigUserID : Long = 0
    var mClientDeviceType : Int = 0
    var mClientUsingVersion: Int = 0
    var mClientNewestVersion : Int = 0
    var mStudentBalance : Int = 0
    var mShowCameraPermissionCount : Int = 0
    var mShowPicFolderPermissionCount : Int = 0
    var mShowMicPermissionCount : Int = 0
    var mLostDataState: Boolean = false

    override fun toString(): String {
        return ""
    }

    companion object {
        /**
         * 解析用户状态
         * (-1,类型,相机权限 1:有,照片权限 1:有,麦克权限 1:有,用户id,设备类型,当前版本号,最新版本号,学生余额,
         * 相机权限提示次数,相册权限提示次数,麦克权限提示次数,是否丢失数据 1:是)
         */
        fun userStatusResponseFromString(actionString: String): SCStatusUserResponse? {
            val elements = actionString.split(",")

            // Index 13 is the last field read, so fourteen fields are required. A 13-field string
            // returns null.
            if (elements.size < 14) {
                return null
            }

            // Indices 2 to 13 go through the numeric check; a failing field is logged and the
            // string is rejected.
            val nonNumericIndex = SCAction.indexOfFirstNonNumeric(elements, 2, 13)
            nonNumericIndex?.let {
                Logger.d("LiveBroadcast: $it of $actionString is non numeric")
                return null
            }

            val userStatusAction = SCStatusUserResponse()
            // Each flag is true only for the value 1. "0" or "2" both mean not granted.
            userStatusAction.mCameraPermitted = elements[2].toInt() == 1
            userStatusAction.mPhotoRollPermitted = elements[3].toInt() == 1
            userStatusAction.mMicrophonePermitted = elements[4].toInt() == 1
            // The user id is the only field read with toLong. The other numbers use toInt.
            userStatusAction.mOrigUserID = elements[5].toLong()
            userStatusAction.mClientDeviceType = elements[6].toInt()
            userStatusAction.mClientUsingVersion = elements[7].toInt()
            userStatusAction.mClientNewestVersion = elements[8].toInt()
            userStatusAction.mStudentBalance = elements[9].toInt()
            userStatusAction.mShowCameraPermissionCount = elements[10].toInt()
            userStatusAction.mShowPicFolderPermissionCount = elements[11].toInt()
            userStatusAction.mShowMicPermissionCount = elements[12].toInt()
            userStatusAction.mLostDataState = elements[13].toInt()==1

            return userStatusAction
        }
    }
}
