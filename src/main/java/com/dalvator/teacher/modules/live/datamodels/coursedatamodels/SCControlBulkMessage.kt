/*
 * Serializes a bulk drawing-data control action as one string: a bracketed eight-field header, a
 * bracketed list of user IDs, the content string and an optional end marker.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger

class SCControlBulkMessage : SCControlAction(SCAction.ACTION_SEND_BULK_DRAWING_DATA) {
    var mArrayOfUserIds: ArrayList<Long>?=null
    var mIsLastBatch = false
    var mMaxIndex:Int=0
    var mProperStartIndex:Int=0
    var mIsFastMode = true
    var mContentStr:String=""

    override fun toString(): String {
        // Fast mode carries mProperStartIndex and mMaxIndex in the header; otherwise the third
        // field is 1 and both indexes are zeroed.
        var header: String = if (mIsFastMode) {
            "[-1," + mActionType + ",0," + mProperStartIndex + ",0,0," + mMaxIndex + ",0]"
        } else {
            "[-1," + mActionType + ",1,0,0,0,0,0]"
        }

        //addUserIDStrInResultStrArray
        var userIDsStr = "0"
        // A null or empty ID list still emits "[0]" and only logs, so the output always contains
        // the ID group.
        if (mArrayOfUserIds != null) {
            val count = mArrayOfUserIds?.size
            if (count != null && count > 0) {
                for ((index, oneUserID) in mArrayOfUserIds!!.withIndex()) {
                    if (index == 0) {
                        userIDsStr = "$oneUserID"
                    } else {
                        userIDsStr += "," + "$oneUserID"
                    }
                }
            } else {
                Logger.d("LiveBroadcast:userID missing in SCControlBulkMessage,mArrayOfUserIds count == 0")
            }
        } else {
            Logger.d("LiveBroadcast:userID missing in SCControlBulkMessage, mArrayOfUserIds is null ")
        }

        userIDsStr = ",[" + userIDsStr + "]"
        header += userIDsStr

        // Content is appended as is, with no separator. Example: with action type T, fast mode,
        // start 4, max 9, IDs [7, 8], content ",x" and last batch set, the result is
        // "[-1,T,0,4,0,0,9,0],[7,8],x,[end]".
        header += mContentStr

        if (mIsLastBatch) {
            header += ",[end]"
        }

        return header
    }
}
