/*
 * Builds a tagged okdownload task that saves a URL under a given name in the my-material download
 * directory, reusing a file that is already complete.
 */
package com.dalvator.teacher.common.download

import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class OrgInfoDownloadHelper {

    companion object{
        fun createOrgInfoDownloadTask(url: String, fileName: String) =
            DownloadTask.Builder(
                url, FileUtils.getMyMaterialDownloadFile()
            ).setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build().apply {
                    tag = url
                }
    }

}
