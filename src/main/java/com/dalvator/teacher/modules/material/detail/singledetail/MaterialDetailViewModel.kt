/*
 * Drives the material detail screen and its related operations: loading a material, a preview or a
 * series, reacting, sharing, saving, deleting, copying and moving materials and pages, editing
 * metadata and page correlations, uploading edited images, and managing page comments. Each public
 * method wraps one MaterialService call in httpRequest, passing a request block, a success block
 * and a failure block. Results reach the UI only through the MutableLiveData fields. Most failures
 * are logged and passed to the inherited handleFailure. Image uploads instead report the caller's
 * position through a success or failure LiveData, and they write the server's file URL back into
 * the bean that was passed in.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.JsonUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.MaterialService
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDownloadUrlBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentsWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import java.io.File

class MaterialDetailViewModel constructor(val service: MaterialService) : BaseViewModel() {

    /**
     * Flag-style LiveData fields are only ever set to true, and only inside success blocks.
     * Setting a MutableLiveData value dispatches to observers even when the value is unchanged, so
     * a repeated success still notifies observers a second time.
     */
    var requestMaterialDetailSuccess = MutableLiveData<MaterialDetailOutClassBean>()
    var requestMaterialPreViewDetailSuccess = MutableLiveData<MaterialDetailOutClassBean>()
    var mMaterialReactionSuccess = MutableLiveData<Boolean>()
    var mSaveMaterialSuccess = MutableLiveData<Boolean>()
    var mRequestCreateSeriesSuccess = MutableLiveData<Boolean>()
    var requestDeleteMaterialSuccess = MutableLiveData<Boolean>()
    var requestEditRawMaterialSuccess = MutableLiveData<Boolean>()
    var requestCopyDirContentsSuccess = MutableLiveData<Boolean>()
    var requestMoveDirContentsSuccess = MutableLiveData<Boolean>()
    var requestEditMaterialSuccess = MutableLiveData<Boolean>()
    var materialBaseInfoChange = MutableLiveData<MaterialEditBean>()
    var requestEditMaterialCorrelationSuccess = MutableLiveData<Boolean>()
    var uploadSingleImageSuccess = MutableLiveData<Int>()//这里记录下需要替换的编辑资料关联position
    var uploadSingleImageFailure = MutableLiveData<Int>()//这里记录下需要替换的编辑资料关联position
    var reqMaterialSerialDetailSuc = MutableLiveData<MaterialSerialDetailBean?>()
    var requestResortMaterialsInSerialSuc = MutableLiveData<Boolean>()
    var requestMaterialPageCommentsSuc = MutableLiveData<MaterialPageCommentsWrapBean>()
    var requestAddMaterialsToSerialSuc = MutableLiveData<Boolean>()
    var requestCreateNewPanSuccess = MutableLiveData<Boolean>()
    var requestDeleteMaterialPageSuc = MutableLiveData<Boolean>()
    var requestMoveBookPageSuc = MutableLiveData<Boolean>()
    var requestCopyBookPageSuc = MutableLiveData<Boolean>()
    var deleteMaterialPageCommentsSuccess = MutableLiveData<Boolean>()


    /**
     * The latest result here is also the source for refreshMaterialDetail, so observers of this
     * field see both first loads and refreshes.
     */
    fun requestMaterialDetail(materialId: String, rawMaterialId: String? = null) {
        httpRequest({
            service.requestMaterialOutClassDetail(materialId, rawMaterialId)
        }, {
            requestMaterialDetailSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Calls the same service method as requestMaterialDetail but posts to a separate field.
     * Preview loads therefore never fire detail observers and are never reused by
     * refreshMaterialDetail.
     */
    fun requestMaterialPreviewDetail(materialId: String, rawMaterialId:String?=null) {
        httpRequest({
            service.requestMaterialOutClassDetail(materialId, rawMaterialId)
        }, {
            requestMaterialPreViewDetailSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestMaterialSerialDetail(materialSerialId: String) {
        httpRequest({
            service.requestMaterialSerialDetail(materialSerialId)
        }, {
            // Posts only the nested serial bean; a null response posts null rather than skipping
            // the update.
            reqMaterialSerialDetailSuc.value = it?.materialSerialBean
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun refreshMaterialDetail() {
        // Does nothing until a detail has been posted. Null ids are sent as empty strings, so a
        // detail without a raw id is re-requested with "" rather than with the default null.
        requestMaterialDetailSuccess?.value?.apply { requestMaterialDetail(this.materialId ?: "", this.rawMaterialId ?: "") }
    }

    /**
     * The two fixed string arguments are passed to the service unchanged; only the item id and the
     * undo value come from the caller.
     */
    fun requestMaterialReaction(itemID: String, undo: String) {
        httpRequest({
            service.requestMaterialsReaction(itemID, "1", "1", undo)
        }, {
            mMaterialReactionSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    val requestMaterialShareUrlSuccess = MutableLiveData<MaterialShareBean?>()

    /**
     * The result may be null and is posted as is, so observers must handle a null share bean.
     */
    fun requestMaterialShareUrl(itemID: String) {
        httpRequest({
            service.requestMaterialsShareUrl(itemID, "1", "2")
        }, {
            requestMaterialShareUrlSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * The bean must be a FileOutClassBean or a Correlation; any other type, or a missing URL,
     * leaves fileUrl empty.
     */
    fun uploadSingleImageFile(position: Int, bean: Any) {
        var fileUrl: String = ""
        if (bean is FileOutClassBean) {
            bean.fileUrl?.let {
                fileUrl = it
            }

        } else if (bean is Correlation) {
            bean.data?.fileUrl?.let {
                fileUrl = it
            }
        }
        // Fails early without a network call, posting the same position so the caller can still
        // track this item as finished.
        if (fileUrl.isEmpty()) {
            uploadSingleImageFailure.value = position
            return
        }

        // The local image is compressed before the request is built, and the compressed copy's
        // path is what gets uploaded.
        val compressPicPath: String = ImageCompressorUtil.lowCompress(fileUrl, DalvaTorApplication.appContext)
        val file = File(compressPicPath)
        httpRequest({
            service.uploadSingleImage(file)
        }, {
            // Replaces the bean's local path with the server URL in place, so the caller's list
            // now holds uploaded URLs for later submission.
            if (bean is FileOutClassBean) {
                bean.fileUrl = it?.file_url
            } else if (bean is Correlation) {
                bean.data?.fileUrl = it?.file_url
            }
            uploadSingleImageSuccess.value = position
        }, {
            // Upload failures skip handleFailure and Logger; only the position is reported, and
            // the bean keeps its local path.
            uploadSingleImageFailure.value = position
        })
    }


    /**
     * Unlike most methods here, failures are not logged before handleFailure.
     */
    fun saveMaterials(materialID: String, public: String, rawMaterialID: String) {
        httpRequest({
            service.saveMaterials(materialID, public, rawMaterialID)
        }, {
            mSaveMaterialSuccess.value = true
        }, {

            handleFailure(it)
        })
    }

    fun requestCreateSeries(createBean: MaterialEditBean) {
        httpRequest({
            service.requestCreateSeries(createBean)
        }, {
            mRequestCreateSeriesSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestDeleteMaterial(materialId: String, rawMaterialId: String) {
        httpRequest({
            service.requestDeleteMaterial(materialId, rawMaterialId)
        }, {
            requestDeleteMaterialSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestEditRawMaterial(materialId: String, rawMaterialId: String,
                               introduce: String? = null, materialName: String? = null) {
        httpRequest({
            service.requestEditRawMaterial(materialId, rawMaterialId, introduce, materialName)
        }, {
            requestEditRawMaterialSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }


    /**
     * The service takes material ids before dir ids, the reverse of this method's parameter order.
     * Null lists stay null.
     */
    fun requestCopyDirContents(targetDirId: String, dirIds: List<String>?, materialIds: List<String>?) {
        httpRequest({
            service.requestCopyDirContents(targetDirId, materialIds?.toMutableList(), dirIds?.toMutableList())
        }, {
            requestCopyDirContentsSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })

    }

    /**
     * Bean-based form of requestCopyDirContents. Beans with a null id are skipped, and null or
     * empty inputs become empty lists rather than null. For example, dirs with ids "a" and null
     * yield ["a"].
     */
    fun  requestCopyDirsContents(targetDirId: String, dirs: List<DirBean>?, materials: List<MaterialBriefBean>?){

        val dirIds = arrayListOf<String>()
        if (!dirs.isNullOrEmpty()) {
            for (item: DirBean in dirs) {
                item.dirId?.let { dirIds.add(it) }
            }
        }
        val materialIds = arrayListOf<String>()
        if (!materials.isNullOrEmpty()) {
            for (item: MaterialBriefBean in materials) {
                item.materialId?.let { materialIds.add(it)  }
            }
        }
        httpRequest({
            service.requestCopyDirContents(targetDirId, materialIds?.toMutableList(), dirIds?.toMutableList())
        }, {
            requestCopyDirContentsSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }


    /**
     * As with copying, material ids are passed to the service before dir ids.
     */
    fun requestMoveDirContents(targetDirId: String, dirIds: List<String>?, materialIds: List<String>?) {
        httpRequest({
            service.requestMoveDirContents(targetDirId, materialIds?.toMutableList(), dirIds?.toMutableList())
        }, {
            requestMoveDirContentsSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Builds id lists the same way as requestCopyDirsContents, then calls the move endpoint
     * instead.
     */
    fun  requestMoveDirsContents(targetDirId: String, dirs: List<DirBean>?, materials: List<MaterialBriefBean>?){

        val dirIds = arrayListOf<String>()
        if (!dirs.isNullOrEmpty()) {
            for (item: DirBean in dirs) {
                item.dirId?.let { dirIds.add(it) }
            }
        }
        val materialIds = arrayListOf<String>()
        if (!materials.isNullOrEmpty()) {
            for (item: MaterialBriefBean in materials) {
                item.materialId?.let { materialIds.add(it)  }
            }
        }
        httpRequest({
            service.requestMoveDirContents(targetDirId, materialIds?.toMutableList(), dirIds?.toMutableList())
        }, {
            requestMoveDirContentsSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestEditMaterial(materialEditBean: MaterialEditBean) {
        httpRequest({
            service.requestEditMaterial(materialEditBean)
        }, {
            requestEditMaterialSuccess.value = true
            // Publishes the bean that was submitted, not a server response, so observers see the
            // locally edited values once the server accepts them.
            materialBaseInfoChange.value = materialEditBean
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestResortMaterialsInSerial(materialSerialId: String, list: List<MaterialBriefBean>) {
        httpRequest({
            // The serialized id array is built inside the request block, and list order sets the
            // new order. A null result from toArrayStr is sent as an empty string.
            val materialIdsStr = JsonUtils.toArrayStr(list) { it.materialId } ?: ""
            service.requestResortMaterialsInSerial(materialSerialId, materialIdsStr)
        }, {
            requestResortMaterialsInSerialSuc.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Collects every page and every correlation whose editStatus is rotate-after, new-page or
     * local-copy. The result is typed Any because it mixes FileOutClassBean and Correlation, the
     * two types uploadSingleImageFile accepts. A page's correlations are checked even when the
     * page itself is not added, and the page, if added, comes before them. A null list returns an
     * empty list.
     */
    fun getNeedUploadImageList(list: MutableList<FileOutClassBean>?): ArrayList<Any> {
        val uploadList = arrayListOf<Any>()
        if (list != null) {
            for (item: FileOutClassBean in list) {
                if (item.editStatus == FileOutClassBean.EDIT_STATUS_ROTATE_AFTER || item.editStatus == FileOutClassBean.EDIT_STATUS_NEW_PAGE) {
                    uploadList.add(item)
                } else if (item.editStatus == FileOutClassBean.EDIT_STATUS_LOCAL_COPY) {
                    uploadList.add(item)
                }
                item.correlations?.let { correlations ->
                    for (correlation: Correlation in correlations) {
                        if (correlation.editStatus == FileOutClassBean.EDIT_STATUS_ROTATE_AFTER || correlation.editStatus == FileOutClassBean.EDIT_STATUS_NEW_PAGE) {
                            uploadList.add(correlation)
                        } else if (correlation.editStatus == FileOutClassBean.EDIT_STATUS_LOCAL_COPY) {
                            uploadList.add(correlation)
                        }
                    }
                }
            }
        }

        return uploadList
    }

    //编辑关联资料
    fun requestEditMaterialCorrelation(materialId: String, rawMaterialId: String,
                                       list: MutableList<FileOutClassBean>?) {
        httpRequest({
            // Joins each item's toServerJsonString output into a JSON array by hand. For example,
            // two items "A" and "B" append "[A,B," and then the trailing comma is deleted to give
            // "[A,B]". A null or empty list sends "[]".
            val buffer = StringBuffer()
            if (!list.isNullOrEmpty()) {
                buffer.append("[")
                for (item: FileOutClassBean in list) {
                    buffer.append(item.toServerJsonString())
                    buffer.append(",")
                }
                buffer.deleteCharAt(buffer.length - 1)
                buffer.append("]")
            } else {
                buffer.append("[]")
            }
            val relations = buffer.toString()
            service.requestEditMaterialCorrelation(materialId, rawMaterialId, relations)
        }, {
            requestEditMaterialCorrelationSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }
    fun requestMaterialPageComments(materialId: String , materialPageId: String){
        httpRequest({
            // The response wrapper is posted whole; clearing comments goes through
            // deleteMaterialPageComments instead.
            service.requestMaterialPageComments(materialId,materialPageId)
        },{
            requestMaterialPageCommentsSuc.value = it
        },{
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestAddMaterialsToSerial(materialSerialId: String, arrayList: ArrayList<MaterialBriefBean>) {
        val materialIdsStr = JsonUtils.toArrayStr(arrayList) { it.materialId }
        // When there are no ids to add, the method returns before any request, so neither the
        // success field nor handleFailure fires.
        if (materialIdsStr.isNullOrEmpty()) return
        httpRequest({
            service.requestAddMaterialsToSerial(materialSerialId, materialIdsStr)
        }, {
            requestAddMaterialsToSerialSuc.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

     fun requestCreateNewPan(materialId: String, materialPageId:String,url:String) {
        //先上传图片，成功后再新建
        val compressPicPath: String = ImageCompressorUtil.lowCompress(url, DalvaTorApplication.instance)
        val file = File(compressPicPath)
        httpRequest({
            // The success step is a CreateNewPanResultHandler built with this ViewModel and both
            // ids instead of an inline lambda.
            service.uploadSingleImage(file)
        }, CreateNewPanResultHandler(this, materialId, materialPageId), {
            // A failure in either the upload or the comment step goes to handleFailure, and
            // success is posted only when both succeed.
            handleFailure(it)
        })
    }

    fun requestDeleteMaterialPage(materialPageId: String , rawMaterialId : String){
        // Wraps the single id in a one-element JSON array string, so "p1" becomes ["p1"]. The
        // service takes the raw material id first.
        val materialPageIdsStr = "[\"$materialPageId\"]"
        httpRequest({service.requestDeleteMaterialPage(rawMaterialId,materialPageIdsStr)},{
            requestDeleteMaterialPageSuc.value = true
        },{
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestCopyBookPage(materialPageId: String, rawMaterialId : String, targetDirId : String){
        val materialPageIdsStr = "[\"$materialPageId\"]"
        // The trailing false is the only difference from requestMoveBookPage, which passes true to
        // the same service call.
        httpRequest({service.requestMoveMaterialBookPage(rawMaterialId,materialPageIdsStr,targetDirId,false)},{
            requestCopyBookPageSuc.value = true
        },{
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestMoveBookPage(materialPageId: String, rawMaterialId : String, targetDirId : String){
        val materialPageIdsStr = "[\"$materialPageId\"]"
        // Passing true selects a move on the same endpoint that requestCopyBookPage calls with
        // false.
        httpRequest({service.requestMoveMaterialBookPage(rawMaterialId,materialPageIdsStr,targetDirId,true)},{
            requestMoveBookPageSuc.value = true
        },{
            Logger.d(it)
            handleFailure(it)
        })
    }


    val getMaterialDownloadUrlSuccess = MutableLiveData<MutableList<MaterialDownloadUrlBean>?>()

    fun getMaterialDownloadUrl(rawMaterialId:String){
        httpRequest({
            service.getMaterialDownloadUrl(rawMaterialId)
        },{
            // The list may be null and is posted unchanged.
            getMaterialDownloadUrlSuccess.value = it
        },{
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Only the comment id is sent; re-fetch comments with requestMaterialPageComments to see the
     * change.
     */
    fun deleteMaterialPageComments(materialPageCommentID:String){
        httpRequest({
            service.deleteMaterialPageComments(materialPageCommentID)
        },{
            deleteMaterialPageCommentsSuccess.value = true
        },{
            Logger.d(it)
            handleFailure(it)
        })
    }

}
