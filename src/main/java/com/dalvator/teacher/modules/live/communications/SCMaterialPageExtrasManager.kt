/*
 * Keeps one download record per page-extra file URL of the ongoing course's materials and fetches
 * the missing files one at a time. init and addNewMaterial fill a URL-keyed map in insertion
 * order, and files already on disk with the expected size start out as done. startDownloadAll
 * walks a snapshot of that map, and each download result, handled on the main thread, moves the
 * walk to the next candidate, so a pass has one file in flight at a time. Observers learn of each
 * finished file, of files that used up their tries, and, when a walk runs out, of the URLs not yet
 * reported.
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
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class SCMaterialPageExtrasManager: BaseViewModel() {
    companion object {
        const val TAG = "SCMaterialPageExtrasManager"
    }
    /**
     * At the end of each pass this receives the URLs whose isUniteTransportByRtm flag was still
     * false, whatever their download status, so each URL appears in at most one list and the list
     * may be empty.
     */
    var mDownloadedALLComplete = MutableLiveData<ArrayList<String>>()
    /**
     * Set on the main thread with the URL of each finished download; mBinaryDownloadFailed gets a
     * URL only once its tries reach MAX_DOWNLOAD_TRIES.
     */
    var mBinaryDownloaded = MutableLiveData<String>()
    var mBinaryDownloadFailed= MutableLiveData<String>()
    /**
     * Keyed by file URL, so a URL shared by several extras keeps the material, page and extra
     * numbers of the first one added.
     */
    private var mMapOfMaterialPageTasks = linkedMapOf<String, SCMaterialPageExtraDownloadTask>()
    /**
     * Walk over a snapshot of the task map for the current download-all pass; null when no pass is running.
     */
    private var mMapFirstDownloadIterator: MutableIterator<MutableMap.MutableEntry<String, SCMaterialPageExtraDownloadTask>>? = null
    /**
     * Raised by one for each started download; the log lines read it when the callbacks run, not
     * the value it had at enqueue.
     */
    var mDownloadSessionId = 1000

    /**
     * With startNew false, existing tasks keep their status and try counts, and URLs already in
     * the map are not added again.
     */
    fun init(startNew: Boolean) {
        if(startNew) {
            mMapOfMaterialPageTasks.clear()
        }

        // With no ongoing course or no materials, the map stays as it is, including empty after a
        // clear.
        if(SCDataModelBean.mOngoingCourse == null) {
            return
        }
        val ongoingCourse: CourseDetailBean = SCDataModelBean.mOngoingCourse ?: return
        if(ongoingCourse.courseMaterials == null) {
            return
        }

        addDownloadTask(ongoingCourse.courseMaterials ?: return)
    }

    fun addNewMaterial(materialDetail : MaterialDetailBean) {
        addDownloadTask(listOf(materialDetail))
    }

    private fun addDownloadTask(materialList: List<MaterialDetailBean>) {
        for (thisDetail in materialList) {
            // pageNum is the file item's index in the material and also counts items without
            // extras: for items [A with no extras, B with two], B's extras get page 1 and extras 0
            // and 1.
            var pageNum = 0
            thisDetail.fileItems?.let { items ->
                for (thisFile in items) {
                    if (!thisFile.materialPageExtras.isNullOrEmpty()) {
                        var extraNum = 0
                        for (thisExtra in thisFile.materialPageExtras!!) {
                            // An existing task for the URL is kept as it is; extraNum still
                            // advances, so later extras keep their positions.
                            val thisTask = mMapOfMaterialPageTasks[thisExtra.fileUrl]
                            if (thisTask == null) {
                                val newExtraTask = SCMaterialPageExtraDownloadTask()
                                newExtraTask.mMaterialID = thisDetail.materialId.myToLong(0L)
                                newExtraTask.mPageNum = pageNum
                                newExtraTask.mExtraNum = extraNum
                                newExtraTask.mFileUrl = thisExtra.fileUrl ?: ""

                                // 2: already downloaded, 0: idle
                                if (fileAlreadyDownloaded(
                                        thisExtra.fileSize?.myToLong(0L),
                                        thisExtra.fileUrl
                                    )
                                ) {
                                    newExtraTask.mDownloadStatus = SCMaterialPageExtraDownloadTask.DOWNLOAD_SUCCESS
                                } else {
                                    newExtraTask.mDownloadStatus = SCMaterialPageExtraDownloadTask.DOWNLOAD_NOT_STARTED
                                }
                                newExtraTask.mNumOfDownloadTries = 0

                                mMapOfMaterialPageTasks[newExtraTask.mFileUrl] = newExtraTask
                            }
                            extraNum++
                        }
                    }
                    pageNum++
                }
            }
        }
    }
    internal fun downloadNextPriorityPage() {
        val nextPage : SCMaterialPageExtraDownloadTask? = getNextPriorityPageForDownload()
        nextPage?.let {
            startDownload(nextPage)
        }
    }

    fun startDownloadAll() {
        // Walking a copied list lets addNewMaterial insert tasks during a pass without breaking
        // the walk; those new tasks wait for the next startDownloadAll.
        mMapFirstDownloadIterator = mMapOfMaterialPageTasks.entries.toMutableList().iterator()
        val nextPage : SCMaterialPageExtraDownloadTask? = getNextPriorityPageForDownload()
        nextPage?.let {
            startDownload(nextPage)
        }
    }

    /**
     * Returns the next task to download from the current walk over all tasks.
     * When the walk is exhausted, the not yet reported urls are published as complete.
     */
    private fun getNextPriorityPageForDownload(): SCMaterialPageExtraDownloadTask? {
        var nextTask:SCMaterialPageExtraDownloadTask?=null
        var mapWalker = mMapFirstDownloadIterator
        // With no pass running the walker is null, so nothing is picked and nothing is published.
        while (mapWalker?.hasNext() == true){
            val nextCandidate = mapWalker.next()
            // A task the walk has passed is not visited again in the same pass, so a failed one
            // can only be retried by a later startDownloadAll.
            if (isProperCandidate(nextCandidate.value)){
                nextTask = nextCandidate.value
                break
            }
        }

        // Runs once per pass, when the walk is used up; clearing the iterator first stops later
        // calls from publishing again.
        if (nextTask == null && mMapFirstDownloadIterator != null) {
            mMapFirstDownloadIterator = null
            val result = arrayListOf<String>()
            mMapOfMaterialPageTasks.values.forEach {
                if (!it.isUniteTransportByRtm) {
                    it.isUniteTransportByRtm = true
                    result.add(it.mFileUrl)
                }
            }
            mDownloadedALLComplete.value = result
        }
        return nextTask
    }

    // Idle tasks, or failed tasks tried fewer than two times
    private fun isProperCandidate(candidateTask: SCMaterialPageExtraDownloadTask?) :Boolean{
        var result = false
        candidateTask?.let {
            // && binds tighter than ||, so the try limit applies only to failed tasks.
            if (it.mDownloadStatus == SCMaterialPageExtraDownloadTask.DOWNLOAD_NOT_STARTED
                || it.mDownloadStatus == SCMaterialPageExtraDownloadTask.DOWNLOAD_FAILED && it.mNumOfDownloadTries <SCMaterialPageExtraDownloadTask.MAX_DOWNLOAD_TRIES){
                result = true
            }
        }
        return result
    }
    private fun startDownload(materialDownLoadTask: SCMaterialPageExtraDownloadTask) {
        Logger.d(TAG + ":start download material " + materialDownLoadTask.mMaterialID  + ", pageNum " + materialDownLoadTask.mPageNum)
        val task = MaterialDownloadHelper.createTask(materialDownLoadTask.mFileUrl, materialDownLoadTask.mMaterialID.toString())
        // Marking the task ongoing keeps it from being picked again while it is in flight.
        materialDownLoadTask.mDownloadStatus = SCMaterialPageExtraDownloadTask.DOWNLOAD_ONGOING
        mDownloadSessionId += 1
        DownloadTask.enqueue(arrayOf(task), TaskCallbackDownloadListener(
            {
                Logger.d(TAG + ": start id:" + mDownloadSessionId.toString() + "  " + materialDownLoadTask.mFileUrl )
            },
            { task ->
                Handler(Looper.getMainLooper()).post {
                    Logger.d(TAG + ": end id" + mDownloadSessionId.toString() + "  " + materialDownLoadTask.mFileUrl )
                    // Moves the file to the path fileAlreadyDownloaded checks, so a later init
                    // counts it as done.
                    task.file?.renameTo(FileUtils.getResourceFileFromUrl(task.url))
                    materialDownLoadTask.mDownloadStatus = SCMaterialPageExtraDownloadTask.DOWNLOAD_SUCCESS
                    // The next download is picked before mBinaryDownloaded is set, so for the last
                    // file of a pass mDownloadedALLComplete is published first.
                    downloadNextPriorityPage()
                    mBinaryDownloaded.value = materialDownLoadTask.mFileUrl
                }

                // Runs on the callback's own thread right away, before the posted block.
                Logger.d(
                    TAG + ": download success " + materialDownLoadTask.mFileUrl
                            + " for material "  + materialDownLoadTask.mMaterialID
                            + ", " +materialDownLoadTask.mPageNum
                )
            },
            {
                Handler(Looper.getMainLooper()).post {
                    materialDownLoadTask.mDownloadStatus = SCMaterialPageExtraDownloadTask.DOWNLOAD_FAILED
                    // With a limit of 2, the first failure leaves one try, so the task is still a
                    // candidate; the second makes two, publishes the URL as failed and ends its
                    // retries.
                    materialDownLoadTask.mNumOfDownloadTries += 1
                    downloadNextPriorityPage()
                    if (materialDownLoadTask.mNumOfDownloadTries >= SCMaterialPageExtraDownloadTask.MAX_DOWNLOAD_TRIES) {
                        mBinaryDownloadFailed.value = materialDownLoadTask.mFileUrl
                    }
                }
                // Logged before the posted increment runs, so a first failure reports "tried 0".
                Logger.d(
                    TAG + ": download failed " + materialDownLoadTask.mFileUrl
                            + " for material " + materialDownLoadTask.mMaterialID
                            + ",page " + materialDownLoadTask.mPageNum
                            + ", tried " + materialDownLoadTask.mNumOfDownloadTries + " time(s)"
                )
            },
            {_, _ ->

            }
      )
        )

    }

    private fun fileAlreadyDownloaded(fileSize: Long?, fileUrl: String?): Boolean {
       if (fileUrl == null) {
           return false
       }
        val existingFile = FileUtils.getResourceFileFromUrl(fileUrl)
        if (!existingFile.exists()) {
            return false
        }

        // A missing expected size means the file's existence alone counts as downloaded.
        fileSize?.let {
            if (existingFile.length() != fileSize) {
                Logger.d(TAG + ": file size difference " + existingFile.length() + " in local, expect " + fileSize)
                return false
            }
        }
        return true
    }
}
