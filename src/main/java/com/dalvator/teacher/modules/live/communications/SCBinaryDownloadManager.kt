/*
 * Keeps a table of per-page download tasks for the materials of the ongoing course, keyed by
 * material ID and page index, and downloads those pages and one-off files with OkDownload.
 * downloadUrl sends a URL either to its material page or to a one-off download. Each material page
 * request records a priority material and page. The next page to fetch is searched for around that
 * spot. Download callbacks run on the main thread, where they move the finished file into its
 * resource path, update the page status and start the next search. Results go out through two
 * LiveData fields that carry the file URL.
 */
package com.dalvator.teacher.modules.live.communications

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.common.download.MaterialDownloadHelper
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

// Downloads course material pages and ad-hoc binary files with OkDownload.
// Download status of a page task: 0 not downloaded, 1 downloading, 2 downloaded, 3 failed.

class SCBinaryDownloadManager: BaseViewModel() {

    /**
     * Set with the URL after a download has been renamed into place, for both one-off and material
     * page downloads.
     */
    var mBinaryDownloaded =  MutableLiveData<String>()
    /**
     * One-off downloads set this on their first failure; material pages set it only once their
     * tries reach MAX_DOWNLOAD_TRIES.
     */
    var mBinaryDownloadFailed =  MutableLiveData<String>()

    /**
     * Written by downloadMaterialPage and read by getNextPriorityPageForDownload, which searches
     * outward from this material and page.
     */
    private var mPriorityMaterialID: Long = 0
    private var mPriorityPageNum: Int = 0

    // All material page tasks, keyed by material ID and page number

    private val mMapOfMaterialPageTasks = HashMap<Pair<Long, Int>, SCMaterialPageDownloadTask>()


    // Always incremental ID to go with every download session

    var mDownloadSessionId = 1000


    //-----------------------------------------------------------------------------------------
    // 初始化
    fun init(startNew: Boolean) {

        // With startNew false, existing tasks keep their status and try count, and only pages not
        // yet in the map are added.
        if (startNew) {
            mMapOfMaterialPageTasks.clear()
        }

        if (SCDataModelBean.mOngoingCourse == null) {
            return
        }

        SCDataModelBean.mOngoingCourse!!.courseMaterials ?: return

        for (material in SCDataModelBean.mOngoingCourse!!.courseMaterials!!) {
            material.fileItems?.let {
                for (i in it.indices) {
                    // Skipping known keys keeps the status of pages that are downloading or
                    // already failed.
                    if (mMapOfMaterialPageTasks.get(
                            Pair<Long, Int>(
                                material.materialId.myToLong(0),
                                i
                            )
                        ) != null
                    ) {
                        continue
                    }

                    val page = material.fileItems!!.get(i)

                    val task = SCMaterialPageDownloadTask()
                    task.mMaterialID = material.materialId.myToLong(0)
                    task.mPageNum = i
                    task.mFileUrl = String((page.fileUrl ?: "").toByteArray(Charsets.UTF_8), Charsets.UTF_8)
                    // A missing fileSize becomes 0, not null. An existing 2048-byte file then
                    // fails the size check, so the page is marked not started and downloaded
                    // again.
                    if (fileAlreadyDownloaded((page.fileSize ?: "0").myToLong(0), page.fileUrl)) {
                        task.mDownloadStatus = SCMaterialPageDownloadTask.DOWNLOAD_SUCCESS
                    } else {
                        task.mDownloadStatus = SCMaterialPageDownloadTask.DOWNLOAD_NOT_STARTED
                    }
                    task.mNumOfDownloadTries = 0

                    mMapOfMaterialPageTasks.put(Pair<Long, Int>(task.mMaterialID, task.mPageNum), task)

                }

            }

        }
    }

    /**
     * Returns true only when the file is already on disk. False means the input was rejected or a
     * download may have been started, and completion is reported through the LiveData fields.
     */
    fun downloadUrl(fileUrl: String?): Boolean {
        if (fileUrl == null) {
            return false
        }

        if (fileUrl.length < 2) {
            return false
        }

        // Requires an ongoing course, because the !! throws when mOngoingCourse is null.
        val materialPair = SCDataModelBean.mOngoingCourse!!.materialIDPairForUrl(fileUrl)
        if (materialPair == null) {
            return downloadAdHocBinaryFile(fileUrl)
        } else {
            return downloadMaterialPage(materialPair.first, materialPair.second)
        }
    }

    fun   downloadAdHocBinaryFile(fileUrl: String): Boolean {
        if (fileUrl.length < 2) {
            return false
        }

        // A null size means any existing local file counts as downloaded.
        if (fileAlreadyDownloaded(null, fileUrl)) {
            return true
        }



        val task = MaterialDownloadHelper.createTask(fileUrl,"ad-hoc-binary-download")

        DownloadTask.enqueue(
            arrayOf(task),
            TaskCallbackDownloadListener(
                { },
                {
                    // Posted to the main looper because LiveData.value must be set on the main
                    // thread. The rename puts the file where fileAlreadyDownloaded will later look
                    // for it.
                    Handler(Looper.getMainLooper()).post {
                        val file = it.file
                        if (file != null) {
                            file.renameTo(FileUtils.getResourceFileFromUrl(it.url))
                        }
                        mBinaryDownloaded.value = fileUrl
                    }
                    Logger.d("LiveBroadcast: download success $fileUrl")
                },
                {
                    Handler(Looper.getMainLooper()).post {
                        mBinaryDownloadFailed.value = fileUrl
                    }
                    Logger.d("LiveBroadcast: download failed $fileUrl")
                },
                { _, _ -> }
            )
        )

        // Returns false even though a download was enqueued, because the file is not ready yet.
        return false
    }


    private fun downloadMaterialPage(materialID: Long, pageNum: Int): Boolean {
        mPriorityMaterialID = materialID
        mPriorityPageNum = pageNum

        var downloaded = false

        val task = mMapOfMaterialPageTasks.get(Pair<Long, Int>(materialID, pageNum))
        if (task != null) {
            downloaded = (task.mDownloadStatus == SCMaterialPageDownloadTask.DOWNLOAD_SUCCESS)
            // Resetting the try count lets an explicitly requested page be retried even after it
            // used up its tries.
            task.mNumOfDownloadTries = 0
        }
        if (task == null) {
            // An unknown page triggers a rebuild without clearing, so materials added since the
            // last init get tasks while existing statuses stay intact.
            init(false)
            val pageTask = mMapOfMaterialPageTasks.get(Pair<Long, Int>(mPriorityMaterialID, mPriorityPageNum))
            downloaded = (pageTask != null && pageTask.mDownloadStatus == SCMaterialPageDownloadTask.DOWNLOAD_SUCCESS)
            if (pageTask != null) {
                pageTask.mNumOfDownloadTries = 0
            }
        }


        // This runs for every request that is not yet satisfied, so it can start a second download
        // while another is still ongoing.
        if (!downloaded) {
            downloadNextPriorityPage()
        }


        return downloaded
    }

    internal fun downloadNextPriorityPage() {
        val task = getNextPriorityPageForDownload()
        task?.let {
            startDownload(it)
        }
    }

    private fun getNextPriorityPageForDownload(): SCMaterialPageDownloadTask? {

        // Returns a material to download based on priority

        if (SCDataModelBean.mOngoingCourse?.courseMaterials.isNullOrEmpty()) {
            return null
        }

        var selectedTask: SCMaterialPageDownloadTask? = null

        // Max page in priority material (used for the third fetch)

        var maxPageInPriority = 0
        // maxPageInPriority ends up as the page count of the priority material, or 0 if that
        // material is not found.
        for (material in SCDataModelBean.mOngoingCourse!!.courseMaterials!!) {
            val materialID = material.materialId;
            material.fileItems ?: continue
            if (materialID?.toLong() == mPriorityMaterialID) {
                maxPageInPriority = material.fileItems!!.size
            }
        }

        // First fetch - Try the exact page number and then the next page in the same material

        for (p in mPriorityPageNum..(mPriorityPageNum + 1)) {
            // For priority page 3 of material 7, this tries (7,3) and then (7,4).
            selectedTask = mMapOfMaterialPageTasks.get(Pair<Long, Int>(mPriorityMaterialID, p))
            if (isProperCandidate(selectedTask)) {
                return selectedTask
            }
        }

        // Second fetch - Try first page of all materials

        for (entry in mMapOfMaterialPageTasks.entries) {
            // HashMap iteration order is unspecified, so which material's first page is picked
            // when several qualify does not follow course order.
            if (entry.key.second == 0) {
                selectedTask = entry.value
                if (isProperCandidate(selectedTask)) {
                    return selectedTask
                }
            }
        }

        // Third fetch - Try the selected material
        // page first then all others before

        for (p in mPriorityPageNum..maxPageInPriority) {
            // The range is inclusive up to the page count, so its last key is one past the final
            // page, and that lookup returns null and is skipped.
            selectedTask = mMapOfMaterialPageTasks.get(Pair<Long, Int>(mPriorityMaterialID, p))
            if (isProperCandidate(selectedTask)) {
                return selectedTask
            }
        }

        if (mPriorityPageNum >= 0) {
            // Walks back from page 0 up to the priority page, picking up earlier pages that were
            // passed over.
            for (p in 0..mPriorityPageNum) {
                selectedTask = mMapOfMaterialPageTasks.get(Pair<Long, Int>(mPriorityMaterialID, p))
                if (isProperCandidate(selectedTask)) {
                    return selectedTask
                }
            }
        }

        // Fourth and final attempt - Try the remaining pages of all materials

        for (entry in mMapOfMaterialPageTasks.entries) {
            // The final pass takes any remaining page above 0 in any material, again in HashMap
            // order.
            if (entry.key.second > 0) {
                selectedTask = entry.value;
                if (isProperCandidate(selectedTask)) {
                    return selectedTask;
                }
            }
        }

        // Nothing to download

        return null
    }

    private fun isProperCandidate(candidateTask: SCMaterialPageDownloadTask?): Boolean {
        // A page qualifies if it was never started, or if it failed and still has tries left.
        // Ongoing and succeeded pages never qualify.
        return candidateTask != null &&
                (candidateTask.mDownloadStatus == SCMaterialPageDownloadTask.DOWNLOAD_NOT_STARTED ||
                    (candidateTask.mDownloadStatus == SCMaterialPageDownloadTask.DOWNLOAD_FAILED && candidateTask.mNumOfDownloadTries < SCMaterialPageDownloadTask.MAX_DOWNLOAD_TRIES))
    }


    private fun startDownload(materialDownLoadTask: SCMaterialPageDownloadTask) {
        Logger.d("LiveBroadcast:start download material ${materialDownLoadTask.mMaterialID}, pageNum ${materialDownLoadTask.mPageNum}")

        // The material ID is passed as the task's tag, the way one-off downloads pass their own
        // label.
        val task = MaterialDownloadHelper.createTask(materialDownLoadTask.mFileUrl,materialDownLoadTask.mMaterialID.toString())


        // The page is marked ongoing before enqueueing, so a search that runs meanwhile will not
        // pick it again.
        materialDownLoadTask.mDownloadStatus = SCMaterialPageDownloadTask.DOWNLOAD_ONGOING
        mDownloadSessionId++


        DownloadTask.enqueue(
            arrayOf(task),
            TaskCallbackDownloadListener(
                {
                    // Both log lines read mDownloadSessionId when they run, so they show the
                    // latest session rather than the one that started this task.
                    Logger.d("SCBinaryDownloadManager: start id:${mDownloadSessionId} ${System.currentTimeMillis()}")
                },
                {
                    Handler(Looper.getMainLooper()).post {
                        Logger.d("SCBinaryDownloadManager: end id${mDownloadSessionId} ${System.currentTimeMillis()}")
                        val file =it.file

                        if (file != null) {
                            file.renameTo(FileUtils.getResourceFileFromUrl(it.url))
                        }
                        // The status is set before the next search, so this page is not selected
                        // again.
                        materialDownLoadTask.mDownloadStatus = SCMaterialPageDownloadTask.DOWNLOAD_SUCCESS


                        downloadNextPriorityPage()

                        mBinaryDownloaded.value = materialDownLoadTask.mFileUrl
                    }
                    Logger.d("LiveBroadcast: download success ${materialDownLoadTask.mFileUrl} for material ${materialDownLoadTask.mMaterialID}, ${materialDownLoadTask.mPageNum}")
                },
                {
                    Handler(Looper.getMainLooper()).post {
                        materialDownLoadTask.mDownloadStatus = SCMaterialPageDownloadTask.DOWNLOAD_FAILED
                        // After a failure the page stays a candidate until mNumOfDownloadTries
                        // reaches MAX_DOWNLOAD_TRIES, so the search just below may retry it at
                        // once.
                        materialDownLoadTask.mNumOfDownloadTries++


                        downloadNextPriorityPage()

                        // Failure is reported only after the last allowed try, not on each failed
                        // attempt.
                        if (materialDownLoadTask.mNumOfDownloadTries >= SCMaterialPageDownloadTask.MAX_DOWNLOAD_TRIES) {
                            mBinaryDownloadFailed.value = materialDownLoadTask.mFileUrl
                        }
                    }
                    Logger.d("LiveBroadcast: download failed ${materialDownLoadTask.mFileUrl} for material ${materialDownLoadTask.mMaterialID}," +
                            "page ${materialDownLoadTask.mPageNum}, tried ${materialDownLoadTask.mNumOfDownloadTries} time(s)")
                },
                { _, _ -> }
            )
        )


    }

    private fun fileAlreadyDownloaded(fileSize: Long?, fileUrl: String?): Boolean {
        if (fileUrl == null) {
            return false
        }

        // The local path comes from the URL alone, and it is the same path the download callbacks
        // rename files into.
        val file = FileUtils.getResourceFileFromUrl(fileUrl)
        if (!file.exists()) {
            return false
        }

        // if fileSize is not null, it is authenticative!
        if (fileSize == null) {
            return true
        }

        // If the expected size is 5000 and the local file has 4096 bytes, the file counts as not
        // downloaded and will be fetched again.
        if (file.length() != fileSize) {
            Logger.d("LiveBroadcast: file size difference ${file.length()} in local, expect ${fileSize}")
            return false
        }

        return true
    }
}
