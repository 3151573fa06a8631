/*
 * The same as the page download record, plus an extra number and an isUniteTransportByRtm flag
 * that defaults to false. Its status starts at DOWNLOAD_NOT_STARTED, and MAX_DOWNLOAD_TRIES is 2.
 */
package com.dalvator.teacher.modules.live.communications

class SCMaterialPageExtraDownloadTask {
    var mMaterialID: Long = 0
    var mPageNum = 0
    var mExtraNum = 0
    var mDownloadStatus = 0
    var mFileUrl = ""
    var mNumOfDownloadTries = 0

    var isUniteTransportByRtm = false

    companion object {
        const val DOWNLOAD_NOT_STARTED = 0
        const val DOWNLOAD_ONGOING = 1
        const val DOWNLOAD_SUCCESS = 2
        const val DOWNLOAD_FAILED = 3
        const val MAX_DOWNLOAD_TRIES = 2
    }
}
