/*
 * Exposes the material-library HTTP endpoints as suspend functions for coroutine callers. Every
 * public method takes the same two steps: a static builder on MaterialApi's companion turns the
 * arguments into a request payload, then the lazily created Retrofit proxy sends it. The raw
 * Retrofit Response wrapping HttpEntity is returned unchanged, so checking the status, unwrapping
 * HttpEntity and handling errors are left to the caller. Besides the injected Retrofit and the
 * proxy derived from it, the class holds no state, so its calls need no particular order.
 */
package com.dalvator.teacher.modules.material

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.networkbean.MaterialListWithDetailBean
import com.dalvator.teacher.modules.material.bean.CourseMaterialDetailBean
import com.dalvator.teacher.modules.material.bean.CourseMaterialFolderBean
import com.dalvator.teacher.modules.material.bean.MaterialBookBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialBookDirListBean
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialCreateBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDownloadUrlBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentsWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialSelfHomeBriefBean
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import com.dalvator.teacher.modules.material.bean.MaterialUploadCropImageResultBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesDetailBean
import com.dalvator.teacher.modules.material.search.MaterialSearchBriefListBean
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

/**
 * 资料库 网络请求相关
 */
class MaterialService(private val retrofit: Retrofit) {

    companion object {
        const val TAG = "MaterialService"
    }

    /**
     * The proxy is created on first access from the injected Retrofit, so constructing the service
     * does no network setup. Kotlin's default lazy is synchronized, so concurrent first calls
     * still get a single proxy. Every request below goes through this one proxy, so the base URL,
     * converters and interceptors all come from the Retrofit instance passed in.
     */
    private val materialApi by lazy { retrofit.create(MaterialApi::class.java) }

    /**
     * 请求简略的资料库首页信息
     */
    suspend fun requestBriefMaterialHome(userId: String): Response<HttpEntity<MaterialSelfHomeBriefBean>> {
        // Builds the payload from the user id alone and returns the brief home bean, which differs
        // from the full MaterialHomeBean that requestSelfMaterialHome returns.
        val params = MaterialApi.createReqBriefMaterialHomeParams(userId)
        return materialApi.requestBriefMaterialHome(params)
    }

    /**
     * 请求自己的资料库首页信息
     */
    suspend fun requestSelfMaterialHome(lineNumber: Int): Response<HttpEntity<MaterialHomeBean>> {
        // Unlike the brief variant, this payload is built from lineNumber only, with no user id.
        val params = MaterialApi.createRequestMaterialHomeParams(lineNumber)
        return materialApi.requestSelfMaterialHome(params)
    }

    /**
     * 上传图片
     */
    suspend fun uploadSingleImage(file: File): Response<HttpEntity<UploadFileResult>> {
        // Calls createUploadImageParams with the file as its only argument; uploadMaterialFile
        // calls the same builder with more arguments.
        val multipartImage = MaterialApi.createUploadImageParams(file)
        return materialApi.uploadSingleImage(multipartImage)
    }

    /**
     * The defaults let callers leave out filters. A call with only reqUserId asks for page 1 and
     * passes isSeries and materialIds as null, so the builder decides whether null filters are
     * sent.
     */
    suspend fun requestMaterials(
        reqUserId: String,
        isSeries: Boolean? = null,
        page: Int = 1,
        materialIds: String? = null
    ): Response<HttpEntity<MaterialBriefListBean>> {
        val params = MaterialApi.createReqMaterialsParams(reqUserId, isSeries, page, materialIds)
        return materialApi.requestMaterials(params)
    }

    /**
     * 根据课程表ID获取资料列表
     */
    suspend fun requestMaterialsWithDetail(courseScheduleID: String): Response<HttpEntity<MaterialListWithDetailBean>> {
        val params = MaterialApi.createRequestMaterialsWithDetailParams(courseScheduleID)
        return materialApi.requestMaterialsWithDetail(params)
    }

    /**
     * 获取点赞资料列表
     */
    suspend fun requestHeartMaterials(userId: String, page: Int): Response<HttpEntity<MaterialBriefListBean>> {
        // The page number is passed straight through, and nothing here checks that it is positive.
        val params = MaterialApi.createReqHeartMaterialParams(userId, page)
        return materialApi.requestHeartMaterials(params)
    }

    /**
     * 获取资料详情
     */
    suspend fun requestMaterialDetail(
        materialId: String,
        rawMaterialId: String?
    ): Response<HttpEntity<MaterialDetailBean>> {
        // Shares its payload builder with requestMaterialOutClassDetail, and the two differ only
        // in endpoint and response bean, so a change to the builder affects both. rawMaterialId
        // may be null and is handed to the builder as is.
        val params = MaterialApi.createReqMaterialMetailParams(materialId, rawMaterialId)
        return materialApi.requestMaterialDetail(params)
    }

    /**
     * 获取资料详情（课外）
     */
    suspend fun requestMaterialOutClassDetail(
        materialId: String,
        rawMaterialId: String?
    ): Response<HttpEntity<MaterialDetailOutClassBean>> {
        // Sends the same payload as requestMaterialDetail to the out-of-class endpoint and decodes
        // the reply as MaterialDetailOutClassBean.
        val params = MaterialApi.createReqMaterialMetailParams(materialId, rawMaterialId)
        return materialApi.requestMaterialOutClassDetail(params)
    }

    /**
     * 获取一级资料详情
     */
    suspend fun requestMaterialSerialDetail(materialSerialId: String): Response<HttpEntity<MaterialSerialDetailWrapBean>> {
        val params = MaterialApi.createReqMaterialSerialDetailParams(materialSerialId)
        return materialApi.requestMaterialSerialDetail(params)
    }

    /**
     * 获取公共资料
     */
    suspend fun requestPublicMaterials(
        page: Int,
        gradeIds: String?,
        subjectIds: String?,
        courseTermIds: String?
    ): Response<HttpEntity<MaterialBriefListBean>> {
        // The three filter ids are plain nullable strings rather than lists, and each one is
        // forwarded unchanged.
        val params =
            MaterialApi.createReqPublicMaterialsParams(page, gradeIds, subjectIds, courseTermIds)
        return materialApi.requestPublicMaterials(params)
    }

    // type通过MaterialApi.REACTION_TYPE_*区间
    // itemType通过 MaterialApi.REQ_ITEM_TYPE_*区间
    suspend fun requestMaterialsReaction(
        itemID: String,
        itemType: String,
        reactionType: String,
        undo: String?
    ): Response<HttpEntity<String>> {
        // The response body is decoded as a plain String, not as a bean.
        val params = MaterialApi.createMaterialsReactionParams(itemID, itemType, reactionType, undo)
        return materialApi.requestMaterialReaction(params)
    }

    suspend fun requestMaterialsShareUrl(
        itemID: String,
        itemType: String,
        reactionType: String,
        undo: String? = null
    ): Response<HttpEntity<MaterialShareBean>> {
        // Reuses the reaction payload builder with the same four fields, but posts to the
        // share-URL endpoint and returns MaterialShareBean. Here undo defaults to null, whereas
        // requestMaterialsReaction requires callers to pass it explicitly.
        val params = MaterialApi.createMaterialsReactionParams(itemID, itemType, reactionType, undo)
        return materialApi.requestMaterialShareUrl(params)
    }


    suspend fun saveMaterials(
        materialID: String,
        s: String,
        rawMaterialID: String
    ): Response<HttpEntity<NoData>> {
        // The arguments go to the save-as builder in the order materialID, s, rawMaterialID, and
        // none of them may be null.
        val params = MaterialApi.createMaterialSaveAsParams(materialID, s, rawMaterialID)
        return materialApi.saveMaterials(params)
    }

    /**
     * 请求文件夹详情
     */
    suspend fun requestDirContents(
        dirId: String?,
        materialType: String?
    ): Response<HttpEntity<MaterialDirsBean>> {
        // Both dirId and materialType may be null and are forwarded unchanged.
        val params = MaterialApi.createRequestDirContentsParams(dirId, materialType)
        return materialApi.requestDirContents(params)
    }

    /**
     * 查询资料库-启课的课程列表
     */
    suspend fun requestCourseFolders(page: Int): Response<HttpEntity<ArrayList<CourseMaterialFolderBean>>> {
        // The response body is an ArrayList of course folders itself, not a wrapper bean.
        val params = MaterialApi.createRequestCourseFoldersParams(page)
        return materialApi.requestCourseFolders(params)
    }

    suspend fun requestCourseMaterialDirDetail(courseId: String): Response<HttpEntity<CourseMaterialDetailBean>> {
        val params = MaterialApi.createReqCourseMaterialDirDetailParams(courseId)
        return materialApi.requestCourseMaterialDirDetail(params)
    }


    /**
     * 在指定目录下创建文件夹
     */
    suspend fun requestCreateFolder(
        parentId: String?,
        folderName: String
    ): Response<HttpEntity<NoData>> {
        // parentId is nullable and passed through, so only folderName is required.
        val params = MaterialApi.createRequestCreateFolderParams(parentId, folderName)
        return materialApi.requestCreateFolder(params)
    }

    suspend fun requestDeleteMaterial(
        materialId: String,
        rawMaterialId: String
    ): Response<HttpEntity<NoData>> {
        // Deleting needs both the material id and the raw material id.
        val params = MaterialApi.createReqDeleteMaterialParams(materialId, rawMaterialId)
        return materialApi.requestDeleteMaterial(params)
    }

    suspend fun requestUpdateDirName(
        dirId: String,
        dirName: String
    ): Response<HttpEntity<String>> {
        // Returns HttpEntity<String> rather than NoData, so callers read the result as a string.
        val params = MaterialApi.createReqUpdateDirNameParams(dirId, dirName)
        return materialApi.requestUpdateDirName(params)
    }

    suspend fun deleteDirContents(
        dirIds: List<String>?,
        materialIds: List<String>?
    ): Response<HttpEntity<String>> {
        // Either list may be null, which lets one call remove folders, materials or both; the
        // builder receives any nulls unchanged.
        val params = MaterialApi.createReqDeleteDirContentsParams(dirIds, materialIds)
        return materialApi.deleteDirContents(params)
    }

    suspend fun requestEditRawMaterial(
        materialId: String,
        rawMaterialId: String,
        introduce: String?,
        materialName: String?,
    ): Response<HttpEntity<NoData>> {
        // introduce and materialName are nullable, while both ids are required.
        val params = MaterialApi.createReqEditRawMaterialParams(
            materialId,
            rawMaterialId,
            introduce,
            materialName
        )
        return materialApi.requestEditRawMaterial(params)
    }

    suspend fun requestMoveDirContents(
        targetDirId: String,
        materialIds: MutableList<String>?,
        dirIds: MutableList<String>?,
    ): Response<HttpEntity<NoData>> {
        // Takes materialIds before dirIds, the reverse of the order in deleteDirContents, so
        // positional callers must match it. targetDirId is required.
        val params = MaterialApi.createReqMoveDirContentsParams(targetDirId, materialIds, dirIds)
        return materialApi.requestMoveDirContents(params)
    }

    suspend fun requestCopyDirContents(
        targetDirId: String,
        materialIds: MutableList<String>?,
        dirIds: MutableList<String>?,
    ): Response<HttpEntity<NoData>> {
        // Has the same parameters as the move call and differs only in its builder and endpoint.
        val params = MaterialApi.createReqCopyDirContentsParams(targetDirId, materialIds, dirIds)
        return materialApi.requestCopyDirContents(params)
    }

    suspend fun requestCreateSeries(createBean: MaterialEditBean): Response<HttpEntity<NoData>> {
        // Series creation takes a MaterialEditBean, the same type that requestEditMaterial sends,
        // while single-material creation uses MaterialCreateBean.
        val params = MaterialApi.createReqCreateSeriesParams(createBean)
        return materialApi.requestCreateSeries(params)
    }

    suspend fun requestEditMaterial(materialEditBean: MaterialEditBean): Response<HttpEntity<NoData>> {
        val params = MaterialApi.createReqEditMaterialParams(materialEditBean)
        return materialApi.requestEditMaterial(params)
    }

    suspend fun requestEditMaterialCorrelation(
        materialId: String,
        rawMaterialId: String,
        fileItems: String
    ): Response<HttpEntity<NoData>> {
        // fileItems is one string, handed to the builder unchanged.
        val params = MaterialApi.createReqEditMaterialCorrelationParams(
            materialId,
            rawMaterialId,
            fileItems
        )
        return materialApi.requestEditMaterialCorrelation(params)
    }

    suspend fun uploadMaterialFile(
        file: File,
        targetDirId: String?,
        previewImageFile: File? = null,
        courseScheduleID: String? = null,
        newName: String? = null
    ): Response<HttpEntity<UploadFileResult>> {
        // Calls the same builder as uploadSingleImage, here with five arguments. Only file is
        // required: with the defaults, uploadMaterialFile(f, null) passes null for the target
        // folder, preview image, course schedule and new name.
        val multipartFile = MaterialApi.createUploadImageParams(
            file,
            targetDirId,
            previewImageFile,
            courseScheduleID,
            newName
        )
        return materialApi.uploadMaterialFile(multipartFile)
    }

    suspend fun requestResortMaterialsInSerial(
        materialSerialId: String,
        materialIdsStr: String
    ): Response<HttpEntity<NoData>> {
        // materialIdsStr is a single string, so any sequence of ids is formatted by the caller.
        val params = MaterialApi.createReqResortMaterialsInSerialParams(
            materialSerialId,
            materialIdsStr
        )
        return materialApi.requestResortMaterialsInSerial(params)
    }

    suspend fun creatMaterialFromFiles(
        fileItems: String,
        materialName: String,
        materialType: Int
    ): Response<HttpEntity<MaterialBriefBean>> {
        // The response carries a MaterialBriefBean for the created material rather than NoData,
        // and materialType is passed as an Int.
        val params =
            MaterialApi.creatCreatMaterialFromFilesParams(fileItems, materialName, materialType)
        return materialApi.creatMaterialFromFiles(params)
    }

    suspend fun requestMaterialPageComments(
        materialId: String,
        materialPageId: String
    ): Response<HttpEntity<MaterialPageCommentsWrapBean>> {
        val params = MaterialApi.createReqMaterialPageCommentsParams(materialId, materialPageId)
        return materialApi.requestMaterialPageComments(params)
    }

    suspend fun requestAddMaterialsToSerial(
        materialSerialId: String,
        materialIdsStr: String
    ): Response<HttpEntity<NoData>> {
        // Has the same arguments as requestResortMaterialsInSerial but uses a different builder
        // and endpoint.
        val params =
            MaterialApi.createReqAddMaterialsToSerialParams(materialSerialId, materialIdsStr)
        return materialApi.requestAddMaterialsToSerial(params)
    }

    suspend fun requestPublicBooks(
        page: Int,
        subItemTypes: String,
        gradeIds: String?,
        subjectIds: String?,
        courseTermIds: String?,
    ): Response<HttpEntity<MaterialBookBriefListBean>> {
        // subItemTypes is required, unlike the three nullable filters that follow it.
        val params = MaterialApi.createReqPublicBooksParams(
            page,
            subItemTypes,
            gradeIds,
            subjectIds,
            courseTermIds
        )
        return materialApi.requestPublicBooks(params)
    }

    suspend fun requestBookDetailDir(
        bookId: String,
        page: Int
    ): Response<HttpEntity<MaterialBookDirListBean>> {
        // Book directories are paged through the page argument.
        val params = MaterialApi.createReqBookDetailDirParams(bookId, page)
        return materialApi.requestBookDetailDir(params)
    }


    suspend fun requestCreateSingleMaterial(createBean: MaterialCreateBean): Response<HttpEntity<NoData>> {
        val params = MaterialApi.createReqCreateSingleMaterialParams(createBean)
        return materialApi.requestCreateSingleMaterial(params)
    }

    suspend fun requestCreateMaterialPageComments(
        materialId: String,
        materialPageId: String,
        commentsStr: String
    ): Response<HttpEntity<NoData>> {
        // commentsStr carries the comments as one string.
        val params = MaterialApi.createReqCreateMaterialPageCommentsParams(
            materialId,
            materialPageId,
            commentsStr
        )
        return materialApi.requestCreateMaterialPageComments(params)
    }

    suspend fun requestUploadCropImage(
        fromMaterialId: String,
        originPageNumber: Int,
        url: String
    ): Response<HttpEntity<MaterialUploadCropImageResultBean>> {
        // Builds the crop payload from the source material, the page number and a url; the copy
        // method below posts to this same endpoint.
        val params =
            MaterialApi.createReqUploadCropImageParams(fromMaterialId, originPageNumber, url)
        return materialApi.requestUploadCropImage(params)
    }


    suspend fun requestCopyMaterialBookPageImage(
        fromMaterialId: String,
        originPageNumber: Int,
        fileId: String
    ): Response<HttpEntity<MaterialUploadCropImageResultBean>> {
        // Builds its payload from a fileId instead of a url, yet sends it through
        // requestUploadCropImage and gets the same result bean, so both paths share one endpoint.
        val params =
            MaterialApi.createCopyMaterialsPageImageParams(fromMaterialId, originPageNumber, fileId)
        return materialApi.requestUploadCropImage(params)
    }

    suspend fun requestDeleteMaterialPage(
        rawMaterialId: String,
        materialPageIdsStr: String
    ): Response<HttpEntity<NoData>> {
        val params = MaterialApi.createReqDeleteMaterialPageParams(rawMaterialId, materialPageIdsStr)
        return materialApi.requestDeleteMaterialPage(params)
    }

    suspend fun requestMoveMaterialBookPage(
        rawMaterialId: String,
        materialPageIdsStr: String,
        targetDirId: String,
        isDeleteOrigin: Boolean
    ): Response<HttpEntity<NoData>> {
        // The payload comes from a MaterialApi companion function that has the same name as the
        // API method it is then passed to, and isDeleteOrigin is forwarded as a Boolean.
        val params = MaterialApi.requestMoveMaterialBookPage(rawMaterialId, materialPageIdsStr,targetDirId,isDeleteOrigin)
        return materialApi.requestMoveMaterialBookPage(params)
    }


    suspend fun getMaterialDownloadUrl(
        rawMaterialId: String
    ): Response<HttpEntity<MutableList<MaterialDownloadUrlBean>>> {
        // Returns a mutable list of download url beans for one raw material id.
        val params = MaterialApi.getMaterialDownloadUrlParams(rawMaterialId)
        return materialApi.getMaterialDownloadUrl(params)
    }

    suspend fun deleteMaterialPageComments(
        materialPageCommentID: String
    ): Response<HttpEntity<NoData>> {
        val params = MaterialApi.deleteMaterialPageCommentsParams(materialPageCommentID)
        return materialApi.deleteMaterialPageComments(params)
    }

    suspend fun searchMaterial(
        searchText: String,
        page: Int
    ): Response<HttpEntity<MaterialSearchBriefListBean>> {
        // The companion builder searchMaterial has the same name as the API call it feeds, and it
        // takes the search text and page.
        val params = MaterialApi.searchMaterial(searchText, page)
        return materialApi.searchMaterial(params)
    }

    suspend fun requestMaterialCategories(): Response<HttpEntity<List<SCVideoMaterialCategoriesBean>>> {
        // The builder takes no arguments, so the payload holds only what the builder fills in
        // itself.
        val params = MaterialApi.getMaterialCategoriesParams()
        return materialApi.getVideoMaterialCategories(params)
    }

    suspend fun requestMaterialCategoriesDetail(
        rawMaterialID: String?,
        nodeIDs: MutableList<String>?
    ): Response<HttpEntity<SCVideoMaterialCategoriesDetailBean>> {
        // Both arguments may be null and are forwarded unchanged.
        val params =
            MaterialApi.getMaterialCategoriesDetailParams(rawMaterialID, nodeIDs)
        return materialApi.getVideoMaterialCategoriesDetail(params)
    }

    suspend fun searchVideoMaterial(
        keyword: String
    ): Response<HttpEntity<SCVideoMaterialCategoriesDetailBean>> {
        // Shares its result type, SCVideoMaterialCategoriesDetailBean, with
        // requestMaterialCategoriesDetail, so a keyword search and a category lookup decode into
        // the same bean.
        val params = MaterialApi.getSearchVideoMaterialParams(keyword)
        return materialApi.searchVideoMaterials(params)
    }
}
