/*
 * Builds tagged okdownload tasks for material files. One kind is stored in a directory chosen from
 * the URL, and the other under a caller-given name.
 */
package com.dalvator.teacher.common.download

import com.dalvator.common.extensions.md5
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

class MaterialDownloadHelper {

    companion object{


        /**
         * The name is the URL's md5 plus the current millisecond time, so two calls for one URL
         * yield different files.
         */
        fun createTask(url: String, targetMaterialId: String = "") = DownloadTask.Builder(url,
            FileUtils.getResourceDirFromUrl(url)
        ).setFilename("${url.md5()}.${System.currentTimeMillis()}")
            .setMinIntervalMillisCallbackProcess(30)
            .setPassIfAlreadyCompleted(true)
            .build().apply {
                // The tag joins the material id and the URL with an underscore, for example
                // 7_<url> for id 7.
                tag = "${targetMaterialId}_${url}"
            }

        fun createMyMaterialDownloadTask(url: String, fileName: String) =
            DownloadTask.Builder(
                url,FileUtils.getMyMaterialDownloadFile()
            ).setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build().apply {
                    tag = url
                }
    }
}
