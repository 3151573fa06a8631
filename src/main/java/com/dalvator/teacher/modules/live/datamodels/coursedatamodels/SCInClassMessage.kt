/*
 * Holds one in-class chat message; Gson maps user_id, microtime and body onto the first three
 * fields, while the rest are set locally.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.google.gson.annotations.SerializedName

class SCInClassMessage {
    @SerializedName("user_id")
    var mFromUserID: Long = 0

    @SerializedName("microtime")
    var mFromSeqNum: Long = 0

    @SerializedName("body")
    var mMessageBody: String = ""
    var mFromUserName: String = ""
    var mAlreadyRead: Boolean = false
    var mReceivingTimeStamp: Long = 0
    var mIndexStamp: Long = 0
}
