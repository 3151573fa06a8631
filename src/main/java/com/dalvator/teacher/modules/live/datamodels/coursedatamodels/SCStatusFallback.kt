/*
 * Parses fallback status text into a flag and the originating user id. toString returns an empty
 * string, so this type is only read, never written back out.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCStatusFallback : SCStatusAction(SCAction.ACTION_FALLBACK_STATUS) {
    var mIsFallback: Boolean = false
    var mOrigUserID : Long = 0

    override fun toString(): String {
        return ""
    }

    companion object {
        /**
         * 解析回退状态
         * (-1,类型,是否回退 1:是,用户id)
         */
        fun fallbackStatusFromString(actionString: String): SCStatusFallback? {
            val elements = actionString.split(",")

            // Four fields are needed because index 3 is the last one read. Anything after it is
            // ignored.
            if (elements.size < 4) {
                return null
            }
            val nonNumericIndex = SCAction.indexOfFirstNonNumeric(elements, 2, 3)
            nonNumericIndex?.let {
                Logger.d("LiveBroadcast: $it of $actionString is non numeric")
                return null
            }

            val useStatusAction = SCStatusFallback()
            // Only the value 1 sets the flag. For example, "-1,type,2,55" yields false, and any
            // value other than 1 does the same.
            useStatusAction.mIsFallback = elements[2].toInt() == 1
            // The user id is read as a Long, not an Int.
            useStatusAction.mOrigUserID = elements[3].toLong()
            return useStatusAction
        }
    }
}
