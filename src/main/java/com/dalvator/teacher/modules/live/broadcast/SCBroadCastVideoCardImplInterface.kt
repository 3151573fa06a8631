/*
 * Queues downloaded video segments and index files and hands them one at a time to the binary
 * transporter held by the property service. Download callbacks add items, checkNeedSendVideo asks
 * mVideoCardImpl for the next URL, and the check methods take queue heads while the transporter's
 * immediate-send count is below 150. Each sent segment sets mIsSendingVideoCard and schedules a
 * ten-second main-looper callback that clears it and re-runs both checks, so segments go out at
 * least ten seconds apart.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.os.Handler
import android.os.Looper

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.videocard.SCVideoCardImplInterface
import com.dalvator.teacher.utils.FileUtils

import java.io.File

class SCBroadCastVideoCardImplInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                        private val mPropertyService: SCBroadCastPropertyService
) : SCVideoCardImplInterface {

    // video transport
    // 视频传输队列
    private val mArrayOfNeedSendVideoUrl = arrayListOf<String>()
    // 索引文件传输队列
    private val mArrayOfNeedSendIndexUrl = arrayListOf<String>()

    /**
     * True from the moment a segment is handed to the transporter until the delayed callback ten
     * seconds later; while it is set, checkSingleVideoCardToSend leaves the video queue alone.
     */
    private var mIsSendingVideoCard = false

    override fun onDownloadVideoCompletion(remoteUrl: String) {
        // 下载完视频 检测是否可以开始传输视频
        if (mPropertyService.mVideoCardPlayer != null || mPropertyService.mVideoCardImpl.canSendVideo()) {
            // Runs only while a player exists or sending is allowed; otherwise the finished
            // download waits for a later checkNeedSendVideo call.
            checkNeedSendVideo()
        }
    }

    override fun onCutVideoDownloadSuccess(remoteUrl: String, cutRemoteUrl: String, localFile: File) {
        // 如果当前正在播放 并且播放的正好是下载的key 则开始发送
        mPropertyService.mVideoCardPlayer?.run {
            // A cut segment for the URL being played is force-sent, so it goes to the head of the
            // video queue even when sending is otherwise not allowed.
            if (isPlayingVideoWithUrl(remoteUrl)) {
                sendVideoListWithUrl(remoteUrl, arrayListOf(localFile.absolutePath), true)
            }
        }
    }

    override fun onSummaryFileDownloadSucceed(remoteUrl: String, localFile: File) {
        // 索引文件下载好了就开始传输
        Logger.d("[LiveClass] [VideoCard] SummaryFile:" + remoteUrl)
        sendIndexFileWithUrl(remoteUrl)
    }


    // ********************** send **************************************
    /**
     * 判断是否需要继续传输视频
     */
    fun checkNeedSendVideo() {
        // 正在播放的视频是优先推送的
        val hasHigherPriority = mPropertyService.mVideoCardPlayer != null || mPropertyService.mVideoCardImpl.canSendVideo()
        // The flag is handed to mVideoCardImpl, which picks the next URL; a null result ends the
        // chain with nothing sent.
        val url = mPropertyService.mVideoCardImpl.getNeedSendVideo(hasHigherPriority)
        if (url != null) {
            sendVideoCardWithUrl(url)
        }
    }

    /**
     * 发送索引文件
     */
    private fun sendIndexFileWithUrl(url: String) {
        // When neither condition holds the URL is dropped, but the check below still drains
        // entries queued earlier.
        if (mPropertyService.mVideoCardImpl.canSendVideo() || mPropertyService.mVideoCardPlayer != null) {
            // 在传输的任务中,则添加到传输队列中
            mArrayOfNeedSendIndexUrl.add(url)
        }

        // 检测是否需要开始传输
        checkIndexFileToSend()
    }

    /**
     * 开始发送视频分片
     */
    private fun sendVideoCardWithUrl(url: String, isForceSend: Boolean = false) {
        // 判断该URL是否已下载到本地
        if (mPropertyService.mVideoCardImpl.checkVideoHadDownload(url)) {
            // 获取该视频的本地地址
            val videoList = mPropertyService.mVideoCardImpl.getLocalVideoCardList(url)
            // A URL that is not yet downloaded or has no local list is skipped without notice;
            // onDownloadVideoCompletion can trigger another check later.
            if (videoList != null) {
                // 开始发送视频
                sendVideoListWithUrl(url, videoList, isForceSend)
            }
        }
    }

    /**
     * 开始发送视频列表
     */
    private fun sendVideoListWithUrl(url: String, videoList: ArrayList<String>, isForceSend: Boolean = false) {
        if (videoList.size > 0) {
            // Force-sent lists bypass the permission check; either way the send check runs, so
            // earlier queue items keep moving even if this list is not queued.
            if (mPropertyService.mVideoCardImpl.canSendVideo() || mPropertyService.mVideoCardPlayer != null || isForceSend) {
                // 在传输任务的队列中


                if (isForceSend) {
                    // 插入到队列头部
                    mArrayOfNeedSendVideoUrl.addAll(0, videoList)
                } else {
                    // 尾部插入
                    mArrayOfNeedSendVideoUrl.addAll(videoList)
                }
            }
            // 检测是否需要开始传输
            checkSingleVideoCardToSend()
        }
    }

    /**
     * 检查开始发送索引文件
     */
    private fun checkIndexFileToSend() {
        if (!mArrayOfNeedSendIndexUrl.isEmpty()) {
            val urlKey = mArrayOfNeedSendIndexUrl.first()
            // Index files share the transporter threshold with segments but ignore
            // mIsSendingVideoCard, so one may go out right after a segment.
            val count = mPropertyService.mBinaryTransporterManager.getDataImmediateSendCount()
            if (count < 150) {
                // 视频索引文件
                val localVideoSummaryFile: String = FileUtils.getCsvVideoSummaryFile(urlKey).getAbsolutePath()
                // 开始发送视频索引文件
                sendSingleVideoSummary(localVideoSummaryFile, urlKey)
                // 移除已传输的
                mArrayOfNeedSendIndexUrl.removeAt(0)
            } else {
                // 等待十秒后再检测, 跳过视频分片
                postDelayOperation(true)
            }
        }
    }

    /**
     * 检测开始发送视频
     */
    private fun checkSingleVideoCardToSend() {
        // 开始发送队列的第一个视频分片
        if (mArrayOfNeedSendVideoUrl.size > 0 && !mIsSendingVideoCard) {
            val count = mPropertyService.mBinaryTransporterManager.getDataImmediateSendCount()
            if (count < 150) {
                val localUrl = mArrayOfNeedSendVideoUrl.first()
                // Maps the local segment path back to its remote key; a path with no key is
                // removed from the queue unsent.
                val urlKey = mPropertyService.mVideoCardImpl.getRemoteUrlWithLocalPath(localUrl)
                if (urlKey != null) {
                    // 开始发送单个视频分片
                    sendSingleVideoCard(localUrl, urlKey)
                }
                // 成功发送走
                mArrayOfNeedSendVideoUrl.removeAt(0)
                // Only the unsent case recurses; after a real send the flag is set and the next
                // segment waits for the delayed callback.
                if (urlKey == null && mArrayOfNeedSendVideoUrl.size > 0) {
                    // 无远程地址的分片未发送, 继续检测下一个分片
                    checkSingleVideoCardToSend()
                }
            } else {
                // 等待十秒,检测下一个分片
                postDelayOperation()
            }
        } else if (mArrayOfNeedSendVideoUrl.size == 0) {
            // 然后开始继续检测
            checkNeedSendVideo()
        }
    }

    /**
     * 延迟
     */
    private fun postDelayOperation(skipVideoSegment: Boolean = false) {
        var runnable: Runnable = object : Runnable {
            override fun run() {
                // Clearing the flag here is what lets the next segment go; every callback clears
                // it, including ones scheduled from the index path.
                mIsSendingVideoCard = false
                // 同时检测是否继续发送视频
                if (!skipVideoSegment) {
                    checkSingleVideoCardToSend()
                }
                // 检测是否需要发送索引文件
                checkIndexFileToSend()
            }
        }
        // The delay is 1000 * 10 ms, ten seconds; a new Handler bound to the main looper is made
        // each time, so the callbacks run on the main thread.
        Handler(Looper.getMainLooper()).postDelayed(runnable, 1000 * 10)
    }

    /**
     * 开始发送本地索引文件到服务端
     */
    private fun sendSingleVideoSummary(localUrl: String, remoteUrl: String) {
        // Paths of two characters or fewer are skipped, and record courses never send; the caller
        // removes the index head either way.
        if (localUrl.length > 2) {
            Logger.d("[LiveClass] [VideoCard]  send video index file with url : $remoteUrl")
            if (!SCDataModelBean.isRecordCourse()) {
                mPropertyService.mBinaryTransporterManager.sendVideoFileForUrl(
                    remoteUrl, localUrl, 0, -1, true, true)
            }
        }
    }

    /**
     * 开始发送单个视频分片
     */
    private fun sendSingleVideoCard(localUrl: String, remoteUrl: String) {
        // Set before the checks below, so even a skipped segment holds the queue until the
        // ten-second callback clears it.
        mIsSendingVideoCard = true
        if (localUrl.length > 2) {
            Logger.d("[LiveClass] [VideoCard]  send video file with url : $localUrl ,remoteUrl:$remoteUrl")
            if (!SCDataModelBean.isRecordCourse()) {
                mPropertyService.mBinaryTransporterManager.sendVideoFileForUrl(
                    remoteUrl, localUrl, 2, -1, true, true)
            }
        }
        // 分割发送 以10s为间隔
        postDelayOperation()
    }
}
