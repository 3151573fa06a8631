package com.dalvator.teacher.modules.tool.qa.bean

import android.util.Size

/**
 * isLocalFile 该图片是否是本地图片（true）还是网络图片 （false）
 */
data class QALocalFileBean(val isLocalFile: Boolean,
                           val path: String,
                           val imgSize: Size,
                           var isVideoFile: Boolean = false,
                           val handleDeleteFile: (QALocalFileBean) -> Unit,
                           val handlePlayVideo: ((QALocalFileBean) -> Unit)? = null,
                           var mServiceUrl: String? = null)
