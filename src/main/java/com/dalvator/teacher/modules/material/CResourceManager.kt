/*
 * Fetches remote image and audio resources into local files and tracks each URL's download state
 * in an in-memory map that every entry point shares. getResource shows a local path directly,
 * reuses a cached file that passes the size and md5 checks in checkLocalResFile, or shows a
 * placeholder and hands off to startDownload, which loads the file into the view once the task
 * completes. startDownloadByImgUrl and startDownloadByVoiceUrl download without a view and report
 * through callbacks. Completion and error handlers post to the main looper, where they move the
 * finished file into place and update the status map.
 */
package com.dalvator.teacher.modules.material

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.common.download.MaterialDownloadHelper
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import java.io.File

/**
 * Des: 资源文件管理器,比如音频/图片
 */
object CResourceManager {

    /**
     * Status codes are ordered, and the code compares them with < and >=, so
     * DOWNLOAD_STATUS_DOWNLOADED and DOWNLOAD_STATUS_DOWNLOADED_MD5 both count as downloaded; new
     * codes must keep that ordering.
     */
    const val DOWNLOAD_STATUS_NOT_START = 0
    const val DOWNLOAD_STATUS_STARTING = 1
    const val DOWNLOAD_STATUS_DOWNLOADED = 2
    const val DOWNLOAD_STATUS_DOWNLOADED_MD5 = 3
    /**
     * Keyed by the exact url string, and a missing key is read as DOWNLOAD_STATUS_NOT_START. It
     * lives only in memory, so statuses are lost when the process ends and the file checks in
     * checkLocalResFile then decide reuse.
     */
    var mResourceStatus: HashMap<String, Int> = hashMapOf()

    /**
     * Returns (true, file) only when the url's local file exists and passes both checks; a zero
     * fileSize or a null or empty md5 skips that check. A mismatching file is deleted so the next
     * download starts fresh, e.g. fileSize 1024 with a 1000-byte local file gives (false, file)
     * and leaves no file on disk. The second element is null only for a null or empty url, which
     * getResource treats as invalid.
     */
    private fun checkLocalResFile(
        fileUrl: String?,
        fileSize: Long = 0,
        md5: String? = null
    ): Pair<Boolean, File?> {
        if (fileUrl.isNullOrEmpty()) return Pair(false, null)
        val localFile: File = FileUtils.getResourceFileFromUrl(fileUrl)
        if (!localFile.exists()) {
            return Pair(false, localFile)
        }
        if (fileSize != 0L && localFile.length() != fileSize) {
            Logger.d("CResourceManager: file size difference ${localFile.length()} in local, expect $fileSize")
            localFile.delete()
            return Pair(false, localFile)
        }
        // The md5 is computed again for the log message, so a mismatch reads the file twice.
        if (!md5.isNullOrEmpty() && FileUtils.getFileMd5(localFile) != md5) {
            Logger.d(
                "CResourceManager: file md5 difference ${FileUtils.getFileMd5(localFile)} in local, expect $md5"
            )
            localFile.delete()
            return Pair(false, localFile)
        }
        //文件已经下载完成
        return Pair(true, localFile)
    }

    /**
     * Loads a resource into view: local paths go straight to Glide, a verified cached file is
     * reused, and otherwise the placeholder is shown and a download is started that fills the view
     * on completion. Each load uses DiskCacheStrategy.NONE, so Glide reads the file as it
     * currently is on disk.
     */
    fun getResource(
        context: Context,
        view: ImageView,
        url: String,
        fileSize: Long,
        md5: String,
        placeHolderPic: Drawable? = null,
        errorPlaceHolderPic: Drawable? = null

    ) {
        // Non-http strings naming an existing file are used as they are and skip the size and md5
        // checks.
        if (isLocalSystemUrl(url)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(view)
            return
        }

        val (isFileFullySync, localFile) = checkLocalResFile(url, fileSize, md5)
        if (isFileFullySync) {
            Logger.d("find and reuse the localFile ${localFile?.absolutePath}")
            Glide.with(context).load(localFile).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view)
        } else if (!isFileFullySync && localFile == null) {
            Logger.e("CResourceManager : Invalid url!")
        } else if (!isFileFullySync && localFile != null) {
            Glide.with(context).load(placeHolderPic)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(view)
            // A url marked downloaded whose local file failed the check is downloaded again.
            if ((mResourceStatus[url] ?: DOWNLOAD_STATUS_NOT_START) >= DOWNLOAD_STATUS_DOWNLOADED) {
                mResourceStatus[url] = DOWNLOAD_STATUS_NOT_START
            }
            startDownload(context, url, localFile, view)
        }
    }

    /**
     * A url counts as local only when it is non-blank, does not start with http in any letter case
     * (so https is remote too), and FileUtils reports it exists.
     */
    private fun isLocalSystemUrl(url: String): Boolean {
        return if (url.trim().isEmpty()) {
            false
        } else if (url.startsWith("http", true)) {
            false
        } else {
            FileUtils.isExist(url)
        }
    }

    /**
     * Only a url whose status is below DOWNLOAD_STATUS_STARTING enqueues a task, so repeated calls
     * for the same url while one is in flight return false without a second download, and the view
     * captured by the first call is the one filled on completion.
     */
    private fun startDownload(
        context: Context,
        url: String,
        localFile: File,
        view: ImageView
    ): Boolean {
        val status = mResourceStatus[url] ?: DOWNLOAD_STATUS_NOT_START
        val needStartDownload = status < DOWNLOAD_STATUS_STARTING
        if (!needStartDownload) return false
        if (status >= DOWNLOAD_STATUS_DOWNLOADED) {
            Glide.with(context).load(localFile).into(view)
            return true
        }
        // Marked before enqueueing so a call arriving before any callback sees the task as
        // started.
        mResourceStatus[url] = DOWNLOAD_STATUS_STARTING
        val task = MaterialDownloadHelper.createTask(url)
        var succeed = false
        DownloadTask.enqueue(arrayOf(task), object : DownloadListener3() {
            override fun warn(task: DownloadTask) {
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            }

            override fun completed(task: DownloadTask) {
                Handler(Looper.getMainLooper()).post {
                    // Moves the downloaded file to the path FileUtils derives from the task's url
                    // before the status changes and the view is loaded from localFile.
                    task.file?.renameTo(FileUtils.getResourceFileFromUrl(task.url!!))
                    mResourceStatus[url] = DOWNLOAD_STATUS_DOWNLOADED
                    // A finishing Activity is skipped so Glide is not asked to load into the view
                    // of a screen that is closing.
                    if (context is Activity) {
                        val activity = context
                        if (!activity.isFinishing) {
                            Glide.with(context).load(localFile)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(view)
                        }
                    } else {
                        Glide.with(context).load(localFile)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(view)
                    }

                    succeed = true
                }
            }

            override fun canceled(task: DownloadTask) {

            }

            override fun started(task: DownloadTask) {
            }

            override fun connected(
                task: DownloadTask,
                blockCount: Int,
                currentOffset: Long,
                totalLength: Long
            ) {
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            }

            override fun error(task: DownloadTask, e: Exception) {
                Handler(Looper.getMainLooper()).post {
                    // Resetting to NOT_START lets the next call for this url try again, and the
                    // local file is deleted so no partial file is reused.
                    mResourceStatus[url] = DOWNLOAD_STATUS_NOT_START
                    succeed = false
                    localFile.delete()
                    Logger.d("download failed $url")
                }

            }
        })


        return succeed
    }

    //单纯的下载图片 需要保存在本地,不需要加载到view中
    fun startDownloadByImgUrl(
        url: String,
        onSuccessListener: ((String) -> Unit)? = null,
        onErrorListener: ((String) -> Unit)? = null
    ) {
        // A url already marked downloaded by any path reports success at once, without checking
        // the file on disk.
        val status = mResourceStatus[url] ?: DOWNLOAD_STATUS_NOT_START
        val haveDownload = status >= DOWNLOAD_STATUS_DOWNLOADED
        if (haveDownload) {
            onSuccessListener?.invoke(url)
            Logger.d("下载已经完成了")
            return
        }
        DownloadTask.enqueue(
            arrayOf(MaterialDownloadHelper.createTask(url)),
            object : DownloadListener3() {
                override fun warn(task: DownloadTask) {
                }

                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                }

                override fun completed(task: DownloadTask) {
                    Logger.d("download complete url=$url")
                    Handler(Looper.getMainLooper()).post {
                        // Status is set and the success callback runs on the main thread after the
                        // rename is attempted, so the callback comes after the move.
                        task.file?.renameTo(FileUtils.getResourceFileFromUrl(task.url!!))
                        mResourceStatus[url] = DOWNLOAD_STATUS_DOWNLOADED
                        onSuccessListener?.invoke(url)
                    }
                }

                override fun canceled(task: DownloadTask) {

                }

                override fun started(task: DownloadTask) {
                }

                override fun connected(
                    task: DownloadTask,
                    blockCount: Int,
                    currentOffset: Long,
                    totalLength: Long
                ) {
                }

                override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                }

                override fun error(task: DownloadTask, e: Exception) {
                    Logger.d("download error url=$url")
                    Handler(Looper.getMainLooper()).post {
                        mResourceStatus[url] = DOWNLOAD_STATUS_NOT_START
                        onErrorListener?.invoke(url)
                    }

                }
            })
    }

    /**
     * path 可以是url ,也可以是本地地址
     * 这样可以不用在外部判断是网络还是本地了
     */
    fun getImageFilePath(url: String): String {
        //url 本地存在，直接返回
        return if (isLocalSystemUrl(url)) {
            url
        }
        //根据md5生成file
        else {
            // For remote urls this returns the path FileUtils builds from the url's md5, whether
            // or not that file has been downloaded yet.
            FileUtils.getResourcePathFromKey(url.md5())
        }

    }

    //仅仅用来下载音频
    fun startDownloadByVoiceUrl(
        url: String,
        onSuccessListener: ((String) -> Unit)? = null,
        onErrorListener: ((String) -> Unit)? = null,
        onDownloading: ((String) -> Unit)? = null
    ) {

        val status = mResourceStatus[url] ?: DOWNLOAD_STATUS_NOT_START

        // STARTING reports onDownloading instead of enqueuing a second task, and any status from
        // DOWNLOADED up reports success; only NOT_START falls through to a new download.
        when {
            status == DOWNLOAD_STATUS_STARTING -> {
                onDownloading?.invoke(url)
                return
            }
            status >= DOWNLOAD_STATUS_DOWNLOADED -> {
                onSuccessListener?.invoke(url)
                return
            }
        }
        mResourceStatus[url] = DOWNLOAD_STATUS_STARTING

        DownloadTask.enqueue(
            arrayOf(MaterialDownloadHelper.createTask(url)),
            object : DownloadListener3() {
                override fun warn(task: DownloadTask) {
                }

                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                }

                override fun completed(task: DownloadTask) {
                    Handler(Looper.getMainLooper()).post {
                        Logger.d("download complete url=$url")
                        // Unlike the image paths, the finished file is renamed to the md5-named
                        // .mp3 from FileUtils.getRecordVoiceFile, and the status is set before
                        // that rename.
                        mResourceStatus[url] = DOWNLOAD_STATUS_DOWNLOADED
                        val voiceFileDirectory =
                            FileUtils.getRecordVoiceFile(url.md5() + ".mp3")
                        task.file?.renameTo(voiceFileDirectory)
                        onSuccessListener?.invoke(url)
                    }
                }

                override fun canceled(task: DownloadTask) {

                }

                override fun started(task: DownloadTask) {

                }

                override fun connected(
                    task: DownloadTask,
                    blockCount: Int,
                    currentOffset: Long,
                    totalLength: Long
                ) {

                }

                override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                }

                override fun error(task: DownloadTask, e: Exception) {
                    // The status reset lets a later call retry the download, and onErrorListener
                    // runs on the main thread.
                    Handler(Looper.getMainLooper()).post {
                        Logger.d("download error url=$url")
                        mResourceStatus[url] = DOWNLOAD_STATUS_NOT_START
                        onErrorListener?.invoke(url)
                    }
                }
            })
    }
}
