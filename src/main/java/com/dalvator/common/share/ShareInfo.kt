/*
 * Holds what one share action needs. The type code decides which of the optional fields matter,
 * and the companion factories set the code together with the fields for that kind. All fields stay
 * mutable, so callers can adjust an instance after a factory builds it.
 */
package com.dalvator.common.share

import android.graphics.Bitmap

data class ShareInfo(
    //类型 1.分享app h5 2.分享bitmap 3.分享url video
    var type: Int,
    var title: String? = null,
    var summary: String? = null,
    var thumb: String? = null,
    var file: String? = null,
    var bitmap: Bitmap? = null,
    var imgUrl: String? = null,
    var url: String? = null,
    var showTitle: String? = null
) {


    /**
     * These are the codes for type. Each factory below uses exactly one of them. SHARE_TYPE_VIDEO
     * has no factory here.
     */
    companion object {
        const val SHARE_TYPE_H5 = 1
        const val SHARE_TYPE_IMAGE_BITMAP = 2
        const val SHARE_TYPE_VIDEO = 3
        const val SHARE_TYPE_IMAGE_URL = 4
        const val SHARE_TYPE_FILE = 5
        const val SHARE_TYPE_URL = 6

        fun newH5ShareInfo(url: String?, title: String?, thumb: String?, showTitle: String?): ShareInfo {
            return ShareInfo(SHARE_TYPE_H5).apply {
                this.url = url
                this.title = title
                // The summary is set to two spaces rather than left null, so H5 shares always
                // carry a non-empty summary.
                this.summary = "  "
                this.showTitle=showTitle
                this.thumb = thumb
            }
        }

        fun newImgShareInfo(bitmap: Bitmap?): ShareInfo {
            return ShareInfo(SHARE_TYPE_IMAGE_BITMAP).apply {
                this.bitmap = bitmap
            }
        }

        fun createImgUrlShareInfo(imgUrl: String, thumb: String): ShareInfo {
            return ShareInfo(SHARE_TYPE_IMAGE_URL).apply {
                this.imgUrl = imgUrl
                this.thumb = thumb
            }
        }

        fun newFileShareInfo(filePath: String): ShareInfo {
            return ShareInfo(SHARE_TYPE_FILE).apply {
                this.file = filePath
                // The one path fills both file and thumb, so the file itself serves as its own
                // thumbnail.
                this.thumb = filePath
            }
        }

        fun createUrlShareInfo(url: String): ShareInfo {
            return ShareInfo(SHARE_TYPE_URL).apply {
                // The given string is stored in file, and url stays null for this type.
                this.file = url
            }
        }
    }


}
