/*
 * Downloads organization images into a local folder and finds them again later. Each file is named
 * after the url's md5(), so a given url always maps to the same path. startDownload writes to a
 * .temporary name first. One listener callback renames that file to the .png name, and another
 * deletes it. The lookup methods rebuild the .png path from a url and test whether it exists. The
 * logo getters take their url from the selected org info and return null when the field is empty
 * or the image is absent.
 */
package com.dalvator.teacher.modules.main.org

import android.content.Context
import com.dalvator.common.extensions.md5
import com.dalvator.teacher.common.download.ProgressDownloadListener
import com.dalvator.teacher.common.download.OrgInfoDownloadHelper
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import java.io.File

object OrgLogoInfoManager {

    fun startDownload(url: String) {
        // The temporary and final names share the md5 prefix, so the rename only swaps the suffix.
        val temporaryName = getTemporaryName(url)
        val picName = getFileName(url)
        DownloadTask.enqueue(arrayOf(OrgInfoDownloadHelper.createOrgInfoDownloadTask(url, temporaryName)),
            ProgressDownloadListener({},
                {
                    // The path is rebuilt from temporaryName rather than passed in, so it must
                    // match the name the task was created with.
                    val file = FileUtils.getMyMaterialDownloadPath(temporaryName)
                    FileUtils.renameFile(file, temporaryName, picName)
                }, {
                    val file = FileUtils.getMyMaterialDownloadPath(temporaryName)
                    FileUtils.deleteLocalFile(file)
                }, { _, _ -> }))
    }

    private fun getTemporaryName(url: String): String {
        return url.md5() + ".temporary"
    }

    private fun getFileName(url: String): String {
        return url.md5() + ".png"
    }

    fun getImgFileByUrl(imgUrl: String): File {
        val fileName = getFileName(imgUrl)
        val savePath = FileUtils.getMyMaterialDownloadPath(fileName)
        return File(savePath)
    }

    /**
     * This is the same existence check as checkIsDownloadTabIconImg.
     */
    fun checkIsDownloadSplashImg(imgUrl: String): Boolean {
        return getImgFileByUrl(imgUrl).exists()
    }

    fun checkIsDownloadTabIconImg(imgUrl: String): Boolean {
        return getImgFileByUrl(imgUrl).exists()
    }

    /**
     * Nothing is downloaded here, so the result stays null until startDownload has finished for
     * org_profile.
     */
    fun getBigLogoFile(): File? {
        LoginManager.getSelectOrgInfo()?.let {
            if (!it.org_profile.isNullOrEmpty() && checkIsDownloadTabIconImg(
                    it.org_profile!!
                )
            ) {
                val file = getImgFileByUrl(it.org_profile!!)
                if (file.exists()) {
                    return file
                }
            }
        }
        return null
    }

    /**
     * Returns null when no org is selected, org_icon is null or empty, or its .png is missing.
     */
    fun getSmallLogoFile(context: Context): File? {
        LoginManager.getSelectOrgInfo()?.let {
            if (!it.org_icon.isNullOrEmpty() && checkIsDownloadTabIconImg(
                    it.org_icon!!
                )
            ) {
                try {
                    return getImgFileByUrl(it.org_icon!!)
                } catch (e: Exception) {

                }
                return null
            }
        }
        return null
    }

    /**
     * Follows the same steps as getSmallLogoFile, but for org_banner.
     */
    fun getLongLogoFile(): File? {
        LoginManager.getSelectOrgInfo()?.let {
            if (!it.org_banner.isNullOrEmpty() && checkIsDownloadTabIconImg(
                    it.org_banner!!
                )
            ) {
                try {
                    return getImgFileByUrl(it.org_banner!!)
                } catch (e: Exception) {

                }
                return null
            }
        }
        return null
    }
}
