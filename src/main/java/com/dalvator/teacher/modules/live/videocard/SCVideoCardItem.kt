/*
 * One entry in the video card play list.
 */
package com.dalvator.teacher.modules.live.videocard

data class SCVideoCardItem(
    val title: String, // 显示标题
    val url: String, // 视频卡片在服务器地址
    val baseUrl: String // 视频播放的服务器基地址
)
