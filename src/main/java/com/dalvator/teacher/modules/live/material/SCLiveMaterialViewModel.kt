/*
 * Connects a live-class material screen to three injected services. Each public method starts an
 * httpRequest: the first block makes the call, the second gets the result, and the third gets the
 * failure. Results go either to one of the MutableLiveData holders or to callbacks the caller
 * supplies. Most failures are only logged, but some go to handleFailure, to a holder or to a
 * callback. Both course-schedule detail requests pass the server's list through
 * handleCourseDetail, which writes into the shared SCDataModelBean.mOngoingCourse materials, so
 * those calls change state outside this ViewModel.
 */
package com.dalvator.teacher.modules.live.material

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.CommonService
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.networkbean.MaterialListWithDetailBean
import com.dalvator.teacher.modules.material.MaterialService
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesDetailBean
import java.io.File

class SCLiveMaterialViewModel(private val mMaterialService: MaterialService,
                              private val mCourseService: CourseService,
                              private val mCommonService: CommonService) : BaseViewModel() {

    var mRequestDirContentsSuccess = MutableLiveData<MaterialDirsBean>()

    var mRequestMaterialsSuccess = MutableLiveData<MaterialBriefListBean>()

    var mRequestHeartMaterialsSuccess = MutableLiveData<MaterialBriefListBean>()

    var mRequestMaterialDetailSuccess = MutableLiveData<MaterialDetailBean>()

    /**
     * Holds the serial bean taken out of the response, so it can be null even when the request
     * succeeds.
     */
    var mReqMaterialSerialDetailSuccess = MutableLiveData<MaterialSerialDetailBean?>()

    var mUploadImageSuccess = MutableLiveData<UploadFileResult>()

    var mUploadImageFailure = MutableLiveData<Failure>()

    var mCreatMaterialWithFilesSuccess = MutableLiveData<MaterialBriefBean>()

    /**
     * Set to true only when handleCourseDetail replaced a local material with a converted one from
     * the server.
     */
    var mMaterialDetailsSuccess = MutableLiveData<Boolean>()

    /**
     * The page number that requestHeartMaterials sends. It starts at 1 and nothing here advances
     * it, so callers must change it to page.
     */
    var mHeartMaterialCurPageIndex = 1

    /**
     * Sets five result holders to null so observers don't see stale results. The upload, create
     * and details-flag holders and the page index keep their values.
     */
    fun clearRequest() {
        mRequestDirContentsSuccess.value = null
        mRequestMaterialsSuccess.value = null
        mRequestHeartMaterialsSuccess.value = null
        mRequestMaterialDetailSuccess.value = null
        mReqMaterialSerialDetailSuccess.value = null
    }

    fun requestDirContents(dirId: String? = null, materialType:String? = null) {
        httpRequest(
                this,
                { mMaterialService.requestDirContents(dirId, materialType) },
                { mRequestDirContentsSuccess.value = it },
                { Logger.d(it) })
    }

    fun requestMaterials(reqUserId: String, isSeries: Boolean) {
        httpRequest(
                this,
                { mMaterialService.requestMaterials(reqUserId, isSeries) },
                { mRequestMaterialsSuccess.value = it },
                { Logger.d(it) })
    }

    /**
     * First refreshes the shared course materials through handleCourseDetail and ignores its
     * Boolean. It then scans the returned list for selectMaterialId and passes the match to
     * onSuccess. If several entries share that id, the last one wins. null is passed when nothing
     * matches or the list is missing.
     */
    fun requestMaterialWithDetails(courseScheduleID: String, selectMaterialId: String, onSuccess: (MaterialDetailBean?) -> Unit, mOnFailure: (Failure) -> Unit) {
        httpRequest(this,
                { mMaterialService.requestMaterialsWithDetail(courseScheduleID) },
                {
                    handleCourseDetail(it)
                    var selectedMaterial: MaterialDetailBean? = null
                    it?.materials?.forEach { m ->
                        if (m.materialId == selectMaterialId) selectedMaterial = m
                    }
                    onSuccess(selectedMaterial)
                },
                {
                    Logger.d(it)
                    mOnFailure(it)
                })
    }

    /**
     * Makes the same server call as requestMaterialWithDetails, but only publishes whether a local
     * material was replaced.
     */
    fun requestMaterialDetailsByCourseScheduleId(courseScheduleID: String) {
        httpRequest(this,
                { mMaterialService.requestMaterialsWithDetail(courseScheduleID) },
                {
                    mMaterialDetailsSuccess.value = handleCourseDetail(it)
                },
                { Logger.d(it) })
    }

    //用服务端已转换完成的讲义替换本地尚未完成转换的讲义，有替换时返回true
    private fun handleCourseDetail(dataBean: MaterialListWithDetailBean?): Boolean {
        var isUpdate = false
        // If the ongoing course has no local materials, it takes the whole server list and returns
        // false. When mOngoingCourse is null, the assignment does nothing. A null server list
        // leaves the materials null.
        if (SCDataModelBean.mOngoingCourse?.courseMaterials.isNullOrEmpty()) {
            SCDataModelBean.mOngoingCourse?.courseMaterials = dataBean?.materials
            return false
        } else {
            var index = -1
            var detailBean: MaterialDetailBean? = null
            // Only local entries that are still converting or failed to convert are candidates.
            // Each is matched by materialId against server entries marked completed. index and
            // detailBean keep the last pair found, so one material at most is replaced per call.
            // For example, local [A done, B converting] with B completed on the server gives index
            // 1, and B is swapped in place at position 1.
            SCDataModelBean.mOngoingCourse?.courseMaterials?.forEachIndexed() { i, material ->
                if (material.isTransformationFailure() || material.isTransformation()) {
                    dataBean?.materials?.forEach {
                        //服务端请求的材料详情已完成转换，而本地存储没有完成
                        if (it.materialId == material.materialId && it.isTransformationCompleted()) {
                            Logger.d("==========LiveBroadcast: 转换完成替换 materialId=${material.materialId}")
                            index = i
                            detailBean = it
                        }
                    }
                }
            }

            if (index != -1 && detailBean != null) {
                // The non-null assertions rely on this branch being reached only with a non-null
                // course and a non-empty list.
                SCDataModelBean.mOngoingCourse!!.courseMaterials!!.removeAt(index)
                SCDataModelBean.mOngoingCourse!!.courseMaterials!!.add(index, detailBean!!)
                isUpdate = true
            }

            return isUpdate
        }
    }

    /**
     * Reads mHeartMaterialCurPageIndex when the call is made, not when the ViewModel is created.
     */
    fun requestHeartMaterials(userId: String) {
        httpRequest(
                this,
                { mMaterialService.requestHeartMaterials(userId, mHeartMaterialCurPageIndex) },
                { mRequestHeartMaterialsSuccess.value = it },
                { Logger.d(it) })
    }


    fun requestMaterialDetail(materialId: String, rawMaterialId: String?) {
        httpRequest(
                this,
                { mMaterialService.requestMaterialDetail(materialId, rawMaterialId) },
                {
                    mRequestMaterialDetailSuccess.value = it
                },
                { Logger.d(it) })
    }

    /**
     * Publishes the inner materialSerialBean, not the whole response. Failures go to handleFailure
     * rather than only being logged.
     */
    fun requestMaterialSerialDetail(materialSerialId: String) {
        httpRequest(
                this,
                { mMaterialService.requestMaterialSerialDetail(materialSerialId) },
                { mReqMaterialSerialDetailSuccess.value = it?.materialSerialBean },
                { handleFailure(it) })
    }

    /**
     * Wraps the single materialId in a one-element list of
     * AddOrDeleteMaterialFromCourseScheduleBean and sends it as JSON.
     */
    fun requestAddCourseMaterial(courseId: String, courseScheduleId: String, materialId: String, isSendMaterial: Boolean, success: () -> Unit, failure: (String) -> Unit) {
        val materials = arrayListOf<CourseDetailViewModel.AddOrDeleteMaterialFromCourseScheduleBean>()
        materials.add(CourseDetailViewModel.AddOrDeleteMaterialFromCourseScheduleBean(materialId))
        httpRequest(
                this,
                { mCourseService.addCourseMaterialNew(courseScheduleId, toJson(materials)) },
                {
                    success()
                    Logger.d("addCourseMaterial   ---succ-- ==== ")
                },
                {
                    // Uses a business error's own message when it has one. Any other failure, or a
                    // business error with no message, gets the fixed default text. The failure
                    // callback runs before handleFailure.
                    var errorMsg = "添加讲义出错"
                    if (it is Failure.BusinessError) {
                        errorMsg = it.errorMsg ?: errorMsg
                    }
                    failure(errorMsg)
                    Logger.e("addCourseMaterial   ${errorMsg}  ")
                    handleFailure(it)
                }
        )
    }

    /**
     * The compressed copy is uploaded, not the original. Success and failure go to separate
     * holders.
     */
    fun uploadImage(file: File) {
        //上传之前先进行压缩
        val path = ImageCompressorUtil.lowCompress(file.absolutePath, DalvaTorApplication.getInstance())
        val cFile = File(path)

        httpRequest(this,
                { mCommonService.uploadImage(cFile, 1) },
                { mUploadImageSuccess.value = it },
                { mUploadImageFailure.value = it })
    }

    fun uploadImages(files: ArrayList<File>) {

    }

    /**
     * The file_url JSON array is built by hand inside the request block, just before the service
     * call.
     */
    fun requestCreatMaterialWithFiles(fileItems: List<String>, materialName: String, materialType: Int) {
        httpRequest(this,
                {
                    //组装json格式
                    val jsonArray = StringBuffer()
                    // An empty list needs its own branch, because otherwise deleteCharAt would
                    // remove the opening bracket. For ["a","b"], the loop builds
                    // [{"file_url":"a"},{"file_url":"b"}, with a trailing comma. The last comma is
                    // then removed and ] is appended.
                    if (fileItems.isEmpty()) {
                        jsonArray.append("[]")
                    } else {
                        jsonArray.append("[")
                        fileItems.forEach {
                            jsonArray.append(toServerJsonString(it))
                            jsonArray.append(",")
                        }
                        //删除最后的一个逗号
                        jsonArray.deleteCharAt(jsonArray.length-1)
                        jsonArray.append("]")
                    }
                    val jsonArrayStr = jsonArray.toString()
                    mMaterialService.creatMaterialFromFiles(jsonArrayStr, materialName, materialType)
                },
                {
                    // Copies the name that was sent onto the returned bean before publishing it.
                    it?.materialName = materialName
                    mCreatMaterialWithFilesSuccess.value = it
                    Logger.e("createCourseMaterial   ---succ-- ==== ")
                },
                {
                    Logger.e("createCourseMaterial   ----fail - ==============  ")
                    Logger.d("=====$it")
                })
    }

    /**
     * Wraps one URL as {"file_url":"<url>"}. The value is inserted exactly as given.
     */
    private fun toServerJsonString(it: String): String {
        val sb = StringBuffer()
                .append("{")
                .append("\"file_url\":\"")
                .append(it)
                .append("\"")
                .append("}")
        return sb.toString()
    }

    /**
     * Puts the current hour-minute string from TimeUtils in front of a fixed suffix to make a
     * default material name.
     */
    fun getCreateMaterialName(): String {
        var dateName = TimeUtils.getCurrentHourMinTime()
        return dateName + "创建的临时讲义"
    }

    /**
     * Results and failures go straight to the callbacks. Nothing is published or logged here.
     */
    fun requestVideoMaterialCategories(onSuccess: (List<SCVideoMaterialCategoriesBean?>) -> Unit, onFailure: (Failure) -> Unit) {
        httpRequest(this, {
            mMaterialService.requestMaterialCategories() },
                {onSuccess(it) },
                {onFailure(it)})
    }

    fun requestVideoMaterialCategoriesDetail(rawMaterialID: String?, nodeIDs:List<String>?, onSuccess: (SCVideoMaterialCategoriesDetailBean?) -> Unit, onFailure: (Failure) -> Unit){
        // Copies nodeIDs into a new mutable list for the service call. A null value stays null.
        httpRequest(this, { mMaterialService.requestMaterialCategoriesDetail(rawMaterialID, nodeIDs?.toMutableList()) },
                {onSuccess(it) },
                {onFailure(it)} )
    }

    /**
     * Passes the keyword unchanged and forwards the outcome to the callbacks.
     */
    fun searchVideoMaterial(keyword: String, onSuccess: (SCVideoMaterialCategoriesDetailBean?) -> Unit, onFailure: (Failure) -> Unit){
        httpRequest(this, {mMaterialService.searchVideoMaterial(keyword) },
                {onSuccess(it) },
                {onFailure(it)})
    }
}
