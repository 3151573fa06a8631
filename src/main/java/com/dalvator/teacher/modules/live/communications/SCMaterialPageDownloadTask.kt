/*
 * A mutable record of one material page download. It holds a URL, a status taken from the four
 * DOWNLOAD_* codes (starting at 0, DOWNLOAD_NOT_STARTED), and a try counter.
 */
package com.dalvator.teacher.modules.live.communications

class SCMaterialPageDownloadTask {
    var mMaterialID: Long = 0
    var mPageNum:Int = 0
    var mDownloadStatus:Int = 0
    var mFileUrl = ""
    var mNumOfDownloadTries=0

    companion object {
        const val  DOWNLOAD_NOT_STARTED = 0
        const val DOWNLOAD_ONGOING = 1
        const val DOWNLOAD_SUCCESS = 2
        const val DOWNLOAD_FAILED = 3
        const val MAX_DOWNLOAD_TRIES = 2
    }
}
