/*
 * Mutable per-image state: source URL, file id, local edit path, upload flag, server URL.
 */
package com.dalvator.teacher.modules.homeworknew.bean

data class ImageEditBean(
        var imgUrl: String,
        var fileId: String,
        var mEditLocalUrl: String? = null,
        var isUploaded: Boolean = false,
        var serviceUrl : String? = null
)
