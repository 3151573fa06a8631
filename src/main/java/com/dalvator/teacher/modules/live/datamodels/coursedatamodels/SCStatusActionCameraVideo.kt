/*
 * Models one user's camera-video status and converts it to and from comma-separated text. The
 * parser splits the text and checks the field count. It runs SCAction's numeric check with bounds
 * 2 and 4, then fills a new instance. toString writes the same fields back in square brackets and
 * logs the result.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCStatusActionCameraVideo : SCStatusAction(SCAction.ACTION_CAMERA_VIDEO_STATUS) {
    var userId : String = ""
    var videoStatus : Int = 0
    var reason: Int = 0

    companion object {
        const val REASON_SELF_CLICK : Int= 0
        const val REASON_RESPONSE_REMOTE :Int = 1

        /**
         * 解析摄像头视频状态：
         * (-1,类型,用户id,视频状态,原因)
         */
        fun cameraVideoStatusFromString(actionString: String): SCStatusActionCameraVideo? {
            val elements = actionString.split(",")

            // Indices 2 to 4 are read below, so fewer than five fields gives null. Extra trailing
            // fields are ignored.
            if (elements.size < 5) {
                return null
            }

            val nonNumericIndex = SCAction.indexOfFirstNonNumeric(elements, 2, 4)
            // A non-null index means some field failed the numeric check, so the whole string is
            // dropped after logging.
            nonNumericIndex?.let {
                Logger.d("LiveBroadcast: $it of $actionString is non numeric")
                return null
            }

            val vsAction = SCStatusActionCameraVideo()

            vsAction.userId = elements[2]
            vsAction.videoStatus = elements[3].toInt()
            vsAction.reason = elements[4].toInt()

            return vsAction
        }
    }
    override fun toString(): String {
        // Puts -1 and the action type first, so the user id, status and reason land at indices 2,
        // 3 and 4, where the parser reads them.
        val rtn = "[-1,$mActionType,$userId,$videoStatus,$reason]"
        Logger.d("LiveBroadcast: SCStatusActionCameraVideo --$rtn")
        return rtn
    }
}
