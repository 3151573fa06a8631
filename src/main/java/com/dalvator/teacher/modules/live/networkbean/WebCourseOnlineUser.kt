/*
 * Gson model reading stream_user_num as a nullable online-user count.
 */
package com.dalvator.teacher.modules.live.networkbean

import com.google.gson.annotations.SerializedName

data class WebCourseOnlineUser(
	@SerializedName("stream_user_num")
	var onlineUserNum: Int?
)
