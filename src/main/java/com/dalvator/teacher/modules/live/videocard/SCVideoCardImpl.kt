/*
 * Downloads a CSV index and its video slices for each remote index URL, then builds an FFmpeg
 * concat file for playback. startWithUrl or startBackgroundDownload puts an entry in mVideoMap and
 * calls checkVideoIndexFile, which fetches the index with retries. checkConcatFile then parses the
 * index into segment models, and loopCheckSegmentVideoDownloadStatus with addSegmentToDownload
 * downloads the slices, re-entering the check after each one finishes. Every URL shares one pair
 * of completion and error callbacks, and each startWithUrl call replaces it. init must run first
 * for handler notifications to arrive.
 */
package com.dalvator.teacher.modules.live.videocard

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.utils.FFmpegUtils
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.enqueue

import java.io.File

class SCVideoCardImpl {

    /**
     * Listener for index, slice and whole-download events; until init sets it, each notification
     * is skipped.
     */
    private var mVideoCardImplHandler: SCVideoCardImplInterface? = null
    private var mCompletedCall: ((File) -> Unit)? = null
    private var mErrorCall: ((String, Exception?) -> Unit)? = null

    /**
     * Set by updateSendState and read by canSendVideo; nothing else in this class consults it.
     */
    private var mCanSend = false
    var mCourseScheduleId = "123456"

    private var mIsDownloadingFile = false

    //key 是远程索引文件url
    val mVideoMap: HashMap<String, SCVideoCardModel> = HashMap()

    fun init(courseScheduleId: String, handler: SCVideoCardImplInterface) {
        mCourseScheduleId = courseScheduleId
        mVideoCardImplHandler = handler
    }

    fun clearCallback() {
        mCompletedCall = null
        mErrorCall = null
    }

    /**
     * Overwrites any earlier callbacks, so a previous request's URL will report through this
     * call's lambdas.
     */
    fun startWithUrl(
        url: String,
        baseUrl: String,
        onCompleted: (File) -> Unit,
        onError: (String, Exception?) -> Unit
    ) {
        mCompletedCall = onCompleted
        mErrorCall = onError

        if (!mVideoMap.containsKey(url)) {
            mVideoMap[url] = SCVideoCardModel()
        }
        // An entry created by a background download keeps its progress and is only flagged for
        // sending, so getNeedSendVideo can return it once mHasDownload is set.
        mVideoMap[url]!!.mNeedSend = true
        checkVideoIndexFile(url, baseUrl)
    }

    /**
     * Prefetches every video clip of the ongoing course; items without an indexUrl are skipped and
     * a missing slice prefix becomes an empty string.
     */
    fun startBackgroundDownload() {
        SCDataModelBean.mOngoingCourse?.getVideoClipTypeOfMaterialData()?.filter { it.isVideoClipFile() }
            ?.forEach { config ->
                config.fileItems?.forEach { course ->
                    val fileName = course.fileName
                    val remoteUrl = course.attribute?.indexUrl
                    val hostUrl = course.attribute?.sliceUrlPrefix

                    if (remoteUrl != null) {
                        if (!mVideoMap.containsKey(remoteUrl)) {
                            // Only new entries get mNeedSend false, so a URL already requested
                            // through startWithUrl stays flagged for sending.
                            mVideoMap[remoteUrl] = SCVideoCardModel().apply { mNeedSend = false }
                        }

                        checkVideoIndexFile(remoteUrl, hostUrl ?: "")
                    }
                }
            }
    }

    private fun checkVideoIndexFile(remoteUrl: String, hostUrl: String) {
        mVideoMap[remoteUrl]?.let {
            // 判断本地是否已有索引文件
            val indexFile = FileUtils.getCsvVideoSummaryFile(remoteUrl)
            if (!indexFile.exists()) {
                // The index downloads under a ".download" name and is renamed afterwards, so the
                // exists() check above sees only complete files.
                val task =
                    DownloadTask.Builder(remoteUrl, indexFile.parent, indexFile.name + ".download")
                        .setPassIfAlreadyCompleted(false)
                        .build()
                task.enqueue { task, cause, realCause ->
                    if (cause == EndCause.COMPLETED) {
                        task.file?.renameTo(indexFile)
                        checkConcatFile(indexFile, remoteUrl, hostUrl)
                        Logger.d("jdoe svs文件下载成功 url= $remoteUrl")
                        Logger.d("${task.url} - ${task.file?.name} cause:$cause ,realCause:$realCause")
                    } else {
                        Logger.d("${task.url} - cause:$cause ,realCause:$realCause")
                        // 下载失败 最多重试3次
                        it.mDownloadRetryTimes += 1
                        Logger.d("jdoe svs文件下载失败 次数=${it.mDownloadRetryTimes} url= $remoteUrl")
                        // The count is incremented before this test, so from a count of 0 the
                        // second and third attempts are retries and the third failure (count 3)
                        // reports the error.
                        if (it.mDownloadRetryTimes < 3) {
                            checkVideoIndexFile(remoteUrl, hostUrl)
                        } else {
                            mErrorCall?.invoke(remoteUrl, realCause)
                        }
                    }
                }
            } else {
                Logger.d("jdoe svs文件已经下载过了无需下载 url= $remoteUrl")
                checkConcatFile(indexFile, remoteUrl, hostUrl)
            }
        }
    }

    // 生成拼接文件
    private fun checkConcatFile(file: File, remoteUrl: String, hostUrl: String) {
        mVideoMap[remoteUrl]?.let {
            it.mLocalFile = file
            mVideoCardImplHandler?.onSummaryFileDownloadSucceed(remoteUrl, file)
            val concatFile = FileUtils.getConcatVideoSummaryFile(remoteUrl)
            // Clearing these before re-parsing keeps segments from being duplicated and lifts a
            // previous slice-failure stop.
            it.mVideoList.clear()
            it.mTotalDuration = 0f
            it.mVideoSegmentDownloadFailed = false
            // Each segment starts at the running total and ends at total plus its reported
            // duration, e.g. a total of 2.0 and a duration of 3.5 give a span of 2.0 to 5.5.
            FFmpegUtils.convertCsvToConcat(remoteUrl, file, hostUrl, concatFile) { url, duration, segmentFile ->
                val segment =
                    SCSingleVideoCardModel(url, segmentFile, it.mTotalDuration, it.mTotalDuration + duration)
                it.mVideoList.add(segment)
                it.mTotalDuration += segment.duration()
            }

            Logger.d("jdoe 文件读取成功共 ${it.mVideoList.size}个文件")

            loopCheckSegmentVideoDownloadStatus(remoteUrl, hostUrl = hostUrl)
        }
    }

    /**
     * 轮询检查切片文件的下载情况并下载
     */
    private fun loopCheckSegmentVideoDownloadStatus(
        remoteUrl: String,
        newUnDownloadFile: String = "",
        hostUrl: String
    ) {
        // Once the failure flag is set, downloads still finishing return here, so the error
        // callback fires only once and no further slices are queued.
        val model = mVideoMap[remoteUrl] ?: return
        if (model.mVideoSegmentDownloadFailed) {
            return
        }
        // 获取拼接文件
        val concatFile = FileUtils.getConcatVideoSummaryFile(remoteUrl)

        // A slice counts as done only when its final file exists, which the rename in
        // addSegmentToDownload guarantees after completion.
        val unDownloadFiles = model.mVideoList.filter { it.mFile?.exists() != true }
        if (unDownloadFiles.isEmpty()) {
            Logger.d("jdoe 所有切片文件全部下载完成")
            model.mHasDownload = true
            mVideoCardImplHandler?.onDownloadVideoCompletion(remoteUrl)

            // The completion callback receives the concat file only after updateConcatFile has
            // rewritten it.
            FFmpegUtils.updateConcatFile(remoteUrl, hostUrl) {
                mCompletedCall?.invoke(concatFile)
            }
        } else {
            //判断是否有切片失败次数达到3次
            val isShouldUpdateVideoFailed = unDownloadFiles.any { it.mDownloadFailedTimes >= 3 }
            Logger.d("jdoe 切片文件还有 ${unDownloadFiles.size}个未下载完成 shouldReturn =$isShouldUpdateVideoFailed ")
            if (isShouldUpdateVideoFailed) {
                model.mVideoSegmentDownloadFailed = true
                mErrorCall?.invoke(remoteUrl, null)
                return
            }

            // 有下载失败的切片时只重新下载该切片
            if (newUnDownloadFile.isNotEmpty()) {
                unDownloadFiles.filter { it.mRemoteUrl == newUnDownloadFile }.forEach {
                    addSegmentToDownload(remoteUrl, it, hostUrl)
                }
            } else {
                // 下载尚未加入下载列表的切片
                unDownloadFiles.filter { it.mDownloadFailedTimes == -1 }.forEach {
                    it.mDownloadFailedTimes = 0
                    addSegmentToDownload(remoteUrl, it, hostUrl)
                }
            }
        }
    }

    private fun addSegmentToDownload(
        csvUrl: String,
        videoCardModel: SCSingleVideoCardModel,
        hostUrl: String
    ) {
        Logger.d("jdoe 添加切片 ${videoCardModel.mRemoteUrl} 到下载列表")
        val downloadFile = FileUtils.getVideoDownloadFile(videoCardModel.mRemoteUrl)
        // The timestamp suffix gives each attempt its own temporary file, so a retry never writes
        // into an earlier partial file.
        val task = DownloadTask.Builder(
            videoCardModel.mRemoteUrl,
            downloadFile.parent,
            downloadFile.name + "." + SystemClock.elapsedRealtime()
        ).build()
        task.enqueue { task, cause, realCause ->
            if (cause == EndCause.COMPLETED) {
                task.file?.renameTo(downloadFile)
                Logger.d("jdoe 切片 url=${task.url} - fileName=${downloadFile.name} 下载成功")
                loopCheckSegmentVideoDownloadStatus(csvUrl, hostUrl = hostUrl)

                // The handler hears of the slice only after the loop check has run, and this
                // notification goes through the main looper.
                Handler(Looper.getMainLooper()).post {
                    mVideoCardImplHandler?.onCutVideoDownloadSuccess(
                        csvUrl,
                        videoCardModel.mRemoteUrl,
                        downloadFile
                    )
                }
            } else {
                // Passing the slice URL makes the loop retry just this slice until its count
                // reaches 3.
                videoCardModel.mDownloadFailedTimes += 1
                Logger.d("${videoCardModel.mRemoteUrl} 下载失败(${videoCardModel.mDownloadFailedTimes}) $cause")
                loopCheckSegmentVideoDownloadStatus(csvUrl, videoCardModel.mRemoteUrl, hostUrl)
            }
        }
    }

    fun updateSendState(canSend: Boolean) {
        mCanSend = canSend
    }

    fun canSendVideo(): Boolean {
        return mCanSend
    }

    /**
     * HashMap order is unspecified, so when several entries qualify, which one is returned is
     * arbitrary; passing true clears its flag so the next call moves on.
     */
    fun getNeedSendVideo(isChangeSendStatus: Boolean = false): String? {
        var result: String? = null
        for ((key, value) in mVideoMap) {
            if (value.mHasDownload && value.mNeedSend) {
                if (isChangeSendStatus) {
                    value.mNeedSend = false
                }
                result = key
                break
            }
        }
        return result
    }


    /**
     * Unknown URLs give false.
     */
    fun checkVideoHadDownload(url: String): Boolean {
        return mVideoMap.containsKey(url) && mVideoMap[url]!!.mHasDownload
    }


    /**
     * Returns null for an unknown URL but a possibly empty list for a known one; segments whose
     * localUrl is null are left out.
     */
    fun getLocalVideoCardList(url: String): ArrayList<String>? {
        return if (mVideoMap.containsKey(url)) {
            val list = ArrayList<String>()
            mVideoMap[url]!!.mVideoList.forEach { it.localUrl()?.let(list::add) }
            list
        } else {
            null
        }
    }

    fun getPlayModel(url: String): SCVideoCardModel? {
        return if (!mVideoMap.containsKey(url)) {
            null
        } else {
            mVideoMap[url]
        }
    }

    /**
     * Scans every entry's segments and returns the remote slice URL of the first match, or null
     * when none matches.
     */
    fun getRemoteUrlWithLocalPath(localPath: String): String? {
        var result: String? = null
        mVideoMap.keys.forEach { remote ->
            mVideoMap[remote]?.let {
                it.mVideoList.forEach { model ->
                    if (localPath == model.localUrl()) {
                        return model.mRemoteUrl
                    }
                }
            }
        }
        return result
    }
}
