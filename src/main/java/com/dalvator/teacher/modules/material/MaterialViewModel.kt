/*
 * Wraps MaterialService calls for the teacher material screens. Most request methods hand a
 * service call to httpRequest, and its success lambda writes the result into one of the
 * MutableLiveData fields the UI observes, while the failure lambda logs the Failure and passes it
 * to handleFailure. Some methods reshape the response before posting it: requestMaterials restores
 * the caller's order, requestDirContents and requestCourseMaterialDirDetail can drop video
 * materials, and the latter flattens the response into a titled list of mixed items.
 * parseToFoldersList is a pure helper that turns a MaterialDirsBean into adapter rows. Several
 * methods share one LiveData, so observers see only the most recent result.
 */
package com.dalvator.teacher.modules.material

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.JsonUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.bean.CourseMaterialFolderBean
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialCreateBean
import com.dalvator.teacher.modules.material.bean.MaterialSelfHomeBriefBean
import com.dalvator.teacher.modules.material.search.MaterialSearchBriefListBean
import com.dalvator.teacher.modules.material.selectpanel.EmptyMaterialsBean
import java.io.File

class MaterialViewModel(val materialService: MaterialService) : BaseViewModel() {
    companion object {
        const val TAG: String = "MaterialViewModel"

        /**
         * Material type value compared with materialType in requestDirContents and
         * requestCourseMaterialDirDetail; matching items are removed when isFromEditCoursePage is
         * true.
         */
        const val MATERIAL_TYPE_VIDEO = "3"

    }

    var requestBriefHomeBeanSuccess = MutableLiveData<MaterialSelfHomeBriefBean>()

    /**
     * Shared target for requestSingleMaterials, requestSeriesMaterials and requestHeartMaterials,
     * so whichever response arrives last is what observers see.
     */
    var requestMyAllMaterialSuccess =
        MutableLiveData<MaterialBriefListBean>()
    var serachMaterialSuccess = MutableLiveData<MaterialSearchBriefListBean>()
    var requestDirContentsSuccess = MutableLiveData<MaterialDirsBean>()

    var requestCourseFoldersSuccess = MutableLiveData<List<CourseMaterialFolderBean>>()

    /**
     * Holds the flattened course folder detail built by requestCourseMaterialDirDetail:
     * CommonListTitleBean headers followed by each section's items, so observers must check item
     * types.
     */
    var requestCourseFolderDetailSuccess = MutableLiveData<List<Any>>()

    /**
     * These Boolean fields are only ever set to true by their request methods; a failure goes to
     * handleFailure instead of setting false.
     */
    var requestCreateFolderSuccess = MutableLiveData<Boolean>()
    var requestUpdateDirNameSuccess = MutableLiveData<Boolean>()
    var requestDeleteDirContentsSuccess = MutableLiveData<Boolean>()
    /**
     * Written by all four upload methods, so an observer cannot tell from the value alone which
     * upload produced it.
     */
    var uploadMaterialFileSuccess = MutableLiveData<UploadFileResult>()
    var requestCreateSingleMaterialSuc = MutableLiveData<Boolean>()

    /**
     * Set by requestMaterials, including to null when it is given no materials.
     */
    var requestMaterialsSuccess = MutableLiveData<MaterialBriefListBean>()

    fun requestBriefMaterialHome(userId: String) {
        httpRequest(
            { materialService.requestBriefMaterialHome(userId) },
            { value ->
                requestBriefHomeBeanSuccess.value = value

            },
            {
                // The failure is logged and then passed to the base class handler; the LiveData
                // field is left unchanged.
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Fetches full data for the given materials and returns it in the same order as the input
     * list, both through the optional callback and through requestMaterialsSuccess; the callback
     * always runs before the LiveData is set.
     */
    fun requestMaterials(
        materials: List<MaterialBriefBean>?,
        handleRequestMaterialsSuccess: ((MaterialBriefListBean?) -> Unit)? = null,
        handleRequestMaterialsFailure: ((Failure) -> Unit)? = null

    ) {
        // Null or empty input makes no request: the callback gets null and the LiveData is set to
        // null right away.
        if (materials.isNullOrEmpty()) {
            handleRequestMaterialsSuccess?.invoke(null)
            this.requestMaterialsSuccess.value = null
            return
        }
        // Builds a bracketed, comma separated id list; ids that are null or empty are skipped, so
        // ids 12, empty and 7 give [12,7].
        val sb = StringBuffer()
        sb.append("[")
        materials.forEach {
            if (!it?.materialId.isNullOrEmpty()) {
                sb.append(it?.materialId)
                sb.append(",")
            }
        }
        // Drops the trailing comma; if every id was skipped the string stays as [] and is still
        // sent.
        if (sb.endsWith(",")) sb.deleteCharAt(sb.lastIndex)
        sb.append("]")
        // Failures go only to handleRequestMaterialsFailure; unlike the other methods this one
        // neither logs nor calls handleFailure, and with a null callback nothing is done on
        // failure.
        httpRequest(
            { materialService.requestMaterials(LoginManager.getUserId(), materialIds = sb.toString()) },
            {
                // 再按原顺序对数据重新进行排序
                val materialsById = SparseArray<MaterialBriefBean>()
                // Indexes the returned materials by myToInt(0) of their id; ids that map to the
                // same int replace each other, keeping the last one.
                it?.materials?.forEach {
                    materialsById.put(it.materialId.myToInt(0), it)
                }
                // Walks the caller's list so the output follows its order; materials the server
                // did not return are left out, and an id repeated in the input appears repeated in
                // the output. For input ids 7, 12 and a response of 12, 7 the result is 7, 12.
                val sortMaterials = ArrayList<MaterialBriefBean>(materials.size)
                materials.forEach {
                    materialsById[it.materialId.myToInt(0)]?.let { found -> sortMaterials.add(found) }
                }
                // Replaces the list inside the response object itself, so the callback and the
                // LiveData both see the reordered list.
                it?.materials = sortMaterials
                handleRequestMaterialsSuccess?.invoke(it)
                this.requestMaterialsSuccess.value = it

            },
            { handleRequestMaterialsFailure?.invoke(it) }

        )
    }

    /**
     * Requests one page of the user's materials with the boolean flag set to false;
     * requestSeriesMaterials differs only by passing true.
     */
    fun requestSingleMaterials(reqUserId: String, page: Int) {
        httpRequest(
            { materialService.requestMaterials(reqUserId, false, page) },
            { requestMyAllMaterialSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    fun requestSeriesMaterials(reqUserId: String, page: Int) {
        httpRequest(
            { materialService.requestMaterials(reqUserId, true, page) },
            { requestMyAllMaterialSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Requests a page of hearted materials, page 1 by default, into the same LiveData as the two
     * methods above.
     */
    fun requestHeartMaterials(userId: String, currentPage: Int = 1) {
        httpRequest(
            { materialService.requestHeartMaterials(userId, currentPage) },
            { requestMyAllMaterialSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Both ids default to null and are passed to the service as they are.
     */
    fun requestDirContents(
        dirId: String? = null,
        materialType: String? = null,
        isFromEditCoursePage: Boolean = false
    ) {
        httpRequest(
            { materialService.requestDirContents(dirId, materialType) },
            { value ->
                if (isFromEditCoursePage) {
                    // On the edit course page the response's materials are replaced by a copy
                    // without video items; a null or empty list becomes an empty list.
                    val newMaterials = ArrayList<MaterialBriefBean>()
                    value?.let {
                        if (!it.materials.isNullOrEmpty()) {
                            it.materials!!.forEach {
                                if (it.materialType != MATERIAL_TYPE_VIDEO) {
                                    newMaterials.add(it)
                                }
                            }
                        }
                        it.materials = newMaterials
                    }
                }

                // Posted even when value is null, so observers must handle a null bean.
                requestDirContentsSuccess.value = value
            },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * 将数据转换成可供adapter使用的列表
     */
    fun parseToFoldersList(
        bean: MaterialDirsBean?,
        isAddCourseFolder: Boolean,
        isShowEmptyView: Boolean = false
    ): List<Any> {
        // A null bean yields an empty list, without the DefaultDirBean row even when
        // isAddCourseFolder is true.
        bean?.let {
            val models = arrayListOf<Any>()
            // Row order is fixed: optional DefaultDirBean first, then folders, then materials; one
            // dir and no materials with both flags true gives DefaultDirBean, the dir,
            // EmptyMaterialsBean(true).
            if (isAddCourseFolder) {
                models.add(DefaultDirBean())
            }
            if (!it.dirs.isNullOrEmpty()) {
                models.addAll(it.dirs!!)
            }
            if (!it.materials.isNullOrEmpty()) {
                models.addAll(it.materials!!)
            } else if (isShowEmptyView) {
                Logger.d("显示空view")
                models.add(EmptyMaterialsBean(true))
            }
            return models
        }
        return emptyList()
    }

    /**
     * The page number is passed through unchanged and the folder list goes straight to
     * requestCourseFoldersSuccess.
     */
    fun requestCourseFolders(page: Int) {
        httpRequest(
            { materialService.requestCourseFolders(page) },
            { requestCourseFoldersSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Builds one list of sections, each a CommonListTitleBean header followed by its items, in the
     * order course materials, sent materials, student questions, recorded video and other records;
     * a section with no items gets no header.
     */
    fun requestCourseMaterialDirDetail(
        courseId: String,
        isFromEditCoursePage: Boolean = false
    ) {
        httpRequest(
            { materialService.requestCourseMaterialDirDetail(courseId) },
            { value ->
                value?.let {
                    // A null response posts nothing, so the previous list stays in
                    // requestCourseFolderDetailSuccess.
                    val models = arrayListOf<Any>()

                    if (!it.courseMaterials.isNullOrEmpty()) {
                        // On the edit course page videos are removed from this list, and the
                        // filtered list is written back into the response bean before its items
                        // are added.
                        if (isFromEditCoursePage) {
                            val newMaterials = ArrayList<MaterialBriefBean>()
                            it.courseMaterials!!.forEach {
                                if (it.materialType != MATERIAL_TYPE_VIDEO) {
                                    newMaterials.add(it)
                                }
                            }
                            it.courseMaterials = newMaterials
                        }
                        models.add(CommonListTitleBean("课件"))
                        models.addAll(it.courseMaterials!!)
                    }
                    if (!it.studentMaterials.isNullOrEmpty()) {
                        if (isFromEditCoursePage) {
                            val newMaterials = ArrayList<MaterialBriefBean>()
                            it.studentMaterials!!.forEach {
                                if (it.materialType != MATERIAL_TYPE_VIDEO) {
                                    newMaterials.add(it)
                                }
                            }
                            it.studentMaterials = newMaterials
                        }
                        models.add(CommonListTitleBean("已发送资料"))
                        models.addAll(it.studentMaterials!!)
                    }
                    if (!it.studentQuestions.isNullOrEmpty()) {
                        models.add(CommonListTitleBean("学生提问"))
                        models.addAll(it.studentQuestions!!)
                    }
                    // The recorded video section appears only outside the edit course page and
                    // only when the video has a non-empty fileId.
                    if (!isFromEditCoursePage) {
                        if (it.recordVideo != null && !it.recordVideo!!.fileId.isNullOrEmpty()) {
                            models.add(CommonListTitleBean("视频"))
                            models.add(it.recordVideo!!)
                        }
                    }
                    if (!it.binaryRecords.isNullOrEmpty()) {
                        models.add(CommonListTitleBean("其他"))
                        models.addAll(it.binaryRecords!!)
                    }
                    // If every section is empty, an empty list is posted.
                    requestCourseFolderDetailSuccess.value = models
                }

            },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * parentId defaults to null; the success LiveData is set to true without using the response.
     */
    fun requestCreateFolder(parentId: String? = null, folderName: String) {
        httpRequest(
            { materialService.requestCreateFolder(parentId, folderName) },
            { requestCreateFolderSuccess.value = true },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    fun requestUpdateDirName(dirId: String, dirName: String) {
        httpRequest(
            { materialService.requestUpdateDirName(dirId, dirName) },
            { requestUpdateDirNameSuccess.value = true },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Both lists are optional; each is mapped to its ids through JsonUtils.toStringList inside the
     * request lambda, and both id sets are sent together in one service call.
     */
    fun deleteDirContents(dirBeanList: List<DirBean>? = null, materialBeanList: List<MaterialBriefBean>? = null) {
        httpRequest(
            {
                val dirIds = JsonUtils.toStringList(dirBeanList) { it.dirId }

                val materialIds = JsonUtils.toStringList(materialBeanList) { it.materialId }
                materialService.deleteDirContents(dirIds, materialIds)
            },
            { requestDeleteDirContentsSuccess.value = true },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    fun uploadMaterialImage(
        imgFile: File,
        targetDirId: String?,
        courseScheduleID: String? = null,
        newName: String? = null
    ) {
        // Compression runs on the calling thread before the request starts, and only the
        // compressed file at the returned path is uploaded, not imgFile.
        val lowCompress =
            ImageCompressorUtil.lowCompress(imgFile.absolutePath, DalvaTorApplication.instance)
        httpRequest(
            {
                // No cover file is sent for images; the upload result goes to
                // uploadMaterialFileSuccess.
                materialService.uploadMaterialFile(
                    File(lowCompress),
                    targetDirId,
                    null,
                    courseScheduleID,newName
                )
            },
            { uploadMaterialFileSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Same upload as uploadMaterialImage, but the file is sent as given, without compression.
     */
    fun uploadTextFileImage(
        file: File,
        targetDirId: String?,
        courseScheduleID: String? = null,
        newName: String? = null
    ) {
        httpRequest(
            {
                materialService.uploadMaterialFile(
                    file,
                    targetDirId,
                    null,
                    courseScheduleID,newName
                )
            },
            { uploadMaterialFileSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    fun uploadMaterialVideo(
        videoFile: File,
        targetDirId: String?,
        previewImageFile: File? = null,
        courseScheduleID: String? = null,
        newName: String? = null
    ) {
        // The preview image, when given, is compressed the same way as in uploadMaterialImage and
        // sent as the cover; without it the cover is null.
        val coverFile = previewImageFile?.let {
            val lowCompress =
                ImageCompressorUtil.lowCompress(it.absolutePath, DalvaTorApplication.instance)
            File(lowCompress)
        }
        httpRequest(
            {
                materialService.uploadMaterialFile(
                    videoFile,
                    targetDirId,
                    coverFile,
                    courseScheduleID,newName
                )
            },
            { uploadMaterialFileSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Uses the same upload call as the video method with no cover file; the file parameter keeps
     * the name videoFile.
     */
    fun uploadMaterialAudio(
        videoFile: File,
        targetDirId: String?,
        courseScheduleID: String? = null,
        newName: String? = null
    ) {
        httpRequest(
            {
                materialService.uploadMaterialFile(
                    videoFile,
                    targetDirId,
                    null,
                    courseScheduleID,newName
                )
            },
            { uploadMaterialFileSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * The response body is not used; only true is posted.
     */
    fun requestCreateSingleMaterial(createBean: MaterialCreateBean) {
        httpRequest(
            { materialService.requestCreateSingleMaterial(createBean) },
            { requestCreateSingleMaterialSuc.value = true },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Search results for the given text and page go to serachMaterialSuccess.
     */
    fun searchMaterial(searchText: String, page: Int) {
        httpRequest(
            { materialService.searchMaterial(searchText, page) },
            { serachMaterialSuccess.value = it },
            {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }
}
