/*
 * Holds a nullable message count and a nullable list of SCInClassMessage entries.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage

data class WebCoursePublicMsgBean(
        var count: Int?,
        var msgList: ArrayList<SCInClassMessage>?
)
