/*
 * Runs the teacher's material screens: each public method wraps one MaterialService call in
 * httpRequest, puts the result into a MutableLiveData field the UI can observe, and on error logs
 * it and passes it to handleFailure. Image and video uploads compress the file first and send the
 * compressed copy, while text files are sent unchanged. The public material and book searches turn
 * optional filter selections into id-array strings through parseItems.
 */
package com.dalvator.teacher.modules.material

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.VideoCompressorUtil
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.modules.material.bean.MaterialBookBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeBean
import java.io.File

class MaterialHomeViewModel constructor(
    private val materialService: MaterialService
) :
    BaseViewModel() {

    var requestHomeBeanSuccess = MutableLiveData<MaterialHomeBean>()

    fun requestSelfMaterialHome() {
        httpRequest({
            materialService.requestSelfMaterialHome(3)
        }, {
            requestHomeBeanSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Both requestPublicMaterials and requestPublicBooks write here, so observers receive either a
     * MaterialBriefListBean or a MaterialBookBriefListBean and must check the type.
     */
    var reqMaterialPublicBriefListSuc = MutableLiveData<Any>()
    /**
     * Shared by all three upload methods, so an observer cannot tell which kind of upload produced
     * a given result.
     */
    var uploadMaterialFileSuccess = MutableLiveData<UploadFileResult>()
    fun uploadMaterialImage(imgFile: File, targetDirId: String) {
        // Compression runs on the calling thread before the request starts, and the upload uses
        // the returned path, not the original file.
        val path =
            ImageCompressorUtil.lowCompress(imgFile.absolutePath, DalvaTorApplication.instance)
        val compressFile = File(path)
        httpRequest({
            materialService.uploadMaterialFile(compressFile, targetDirId)
        }, {
            uploadMaterialFileSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Sends the file as given, with no compression step.
     */
    fun uploadTextFileImage(file: File, targetDirId: String) {
        httpRequest({
            materialService.uploadMaterialFile(file, targetDirId)
        }, {
            uploadMaterialFileSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun uploadMaterialVideo(videoFile: File, targetDirId: String) {
        // As with images, the compressed video at the returned path is what gets uploaded.
        val path =
            VideoCompressorUtil.compress(videoFile.absolutePath, DalvaTorApplication.instance)
        val compressFile = File(path)
        httpRequest({
            materialService.uploadMaterialFile(compressFile, targetDirId)
        }, {
            uploadMaterialFileSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestPublicMaterials(
        page: Int,
        gradeItems: List<OptionItemEntity>? = null,
        subjectItems: List<OptionItemEntity>? = null,
        courseTermItems: List<OptionItemEntity>? = null
    ) {
        httpRequest({
            // Each null or empty filter list becomes null here, so an unused filter is passed on
            // as null.
            materialService.requestPublicMaterials(
                page,
                parseItems(gradeItems),
                parseItems(subjectItems),
                parseItems(courseTermItems)
            )
        }, { it: MaterialBriefListBean? ->
            reqMaterialPublicBriefListSuc.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestPublicBooks(
        page: Int,
        subItemTypes: String,
        gradeItems: List<OptionItemEntity>? = null,
        subjectItems: List<OptionItemEntity>? = null,
        courseTermItems: List<OptionItemEntity>? = null
    ) {
        httpRequest({
            materialService.requestPublicBooks(
                page,
                subItemTypes,
                parseItems(gradeItems),
                parseItems(subjectItems),
                parseItems(courseTermItems)
            )
        }, { it: MaterialBookBriefListBean? ->
            reqMaterialPublicBriefListSuc.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    // Joins the item ids into a ["id1","id2"] string; null when there are no items.
    private fun parseItems(list: List<OptionItemEntity>?): String? {
        val stringBuffer = StringBuffer()
        if (!list.isNullOrEmpty()) {
            stringBuffer.append("[")
            list.forEach {
                stringBuffer.append("\"").append(it.getId()).append("\",")
            }
            // Removes the comma after the last id; for ids a and b the buffer holds ["a","b", and
            // becomes ["a","b"]. This is only reached for a non-empty list, so at least one comma
            // is always there to remove.
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
            stringBuffer.append("]")
        } else {
            return null
        }
        return stringBuffer.toString()
    }

    var requestCreateFolderSuccess = MutableLiveData<Boolean>()
    fun requestCreateFolder(folderName: String, parentId: String? = null) {
        httpRequest({
            // The service takes parentId before folderName, the reverse of this method's parameter
            // order; parentId stays null when the caller omits it.
            materialService.requestCreateFolder(parentId, folderName)
        }, {
            // Only success posts a value, always true; a failure never posts false to this field.
            requestCreateFolderSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    var requestHomeMaterialsSucc = MutableLiveData<List<Any>>()

}
