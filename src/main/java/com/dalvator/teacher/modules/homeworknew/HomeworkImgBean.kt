/*
 * Describes one homework image or video, with its size, server id and URL, and delete and play
 * callbacks supplied by its owner.
 */
package com.dalvator.teacher.modules.homeworknew

import android.util.Size

data class HomeworkImgBean(
        val isLocalFile: Boolean, //是否是本地图片
        val path: String, //图片的地址
        val imgSize: Size, //图片的大小
        val fileId: String? = null, //图片的id
        val isVideoFile: Boolean = false, //是否是视频
        var serviceUrl: String? = null, //服务器地址
        val handleDeleteFile: (model: HomeworkImgBean) -> Unit, //删除文件
        val handlePlayVideo: ((model: HomeworkImgBean) -> Unit)? = null //播放视频
) {
    /**
     * Copies only the local flag, path and id, so the result starts with isUploaded false and
     * serviceUrl null.
     */
    fun toImgIntentBean(): HomeworkImgIntentBean {
        return HomeworkImgIntentBean(
                isLocalFile = isLocalFile,
                path = path,
                fileId = fileId
        )
    }
}
