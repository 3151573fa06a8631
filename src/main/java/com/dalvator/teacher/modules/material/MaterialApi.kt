/*
 * Declares a Retrofit service for a teacher app's material library, covering folders, single
 * materials, series, books, page comments, uploads and search. The companion object holds builder
 * functions. Each one starts from TeacherBaseApi's base parameter map or multipart builder, adds
 * keys for one kind of request, and returns the result. The @FieldMap methods accept these maps
 * and send them as form-encoded POST fields. createUploadImageParams instead returns a
 * MultipartBody for the two @Body upload methods. Optional inputs are added only when they are
 * non-null and non-empty, so an absent value leaves the key out instead of sending it blank.
 */
package com.dalvator.teacher.modules.material

import com.dalvator.common.extensions.toInt
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.di.TeacherBaseApi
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

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit implements each abstract suspend method as a POST. Because each returns
 * Response<HttpEntity<…>>, a non-2xx reply comes back as a Response instead of being thrown. Three
 * pairs of methods share a path but declare different response types, so the same endpoint is
 * decoded into a different bean depending on which method is called.
 */
interface MaterialApi {
    /**
     * The builders do no network work. The only I/O is the File.exists checks in
     * createUploadImageParams. Each builder writes fixed key names, so renaming a key here changes
     * the field the server receives.
     */
    companion object {
        /**
         * Every form builder starts here. The map is mutable so builders can add keys before
         * returning it as a read-only Map.
         */
        private fun createBaseParams(): MutableMap<String, String> =
            TeacherBaseApi.createBaseParams()

        /**
         * The multipart counterpart of createBaseParams. createUploadImageParams is the only
         * caller.
         */
        private fun createBaseBuilder(): MultipartBody.Builder =
            TeacherBaseApi.createBaseBuilder()

        /**
         * Adds a fixed page size of 20 after the base entries, so it replaces any pageSize key
         * already in the base map. Some builders without a page argument also use it (detail,
         * serial detail, categories, video search), so those requests carry pageSize=20 as well.
         */
        private fun createBaseWithPageSizeParams(): MutableMap<String, String> {
            val params = createBaseParams()
            params["pageSize"] = 20.toString()
            return params
        }

        /**
         * Sends only the icon count beside the base fields. For example, lineNumber 4 becomes
         * numberOfIconsPerLine="4".
         */
        fun createRequestMaterialHomeParams(
            lineNumber: Int
        ): Map<String, String> {
            val params = createBaseParams()
            params["numberOfIconsPerLine"] = lineNumber.toString()
            return params
        }

        /**
         * Carries the requested user and the page size but no page key.
         */
        fun createReqBriefMaterialHomeParams(
            userId: String
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["requestUserID"] = userId
            return params
        }

        /**
         * Example: reqUserId="u1", isSeries=true, page=2 and materialIds=null give
         * requestUserID=u1, materialType=11, page=2 and pageSize=20, with no materialIDs key.
         */
        fun createReqMaterialsParams(
            reqUserId: String,
            isSeries: Boolean? = null,
            page: Int,
            materialIds: String? = null
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["requestUserID"] = reqUserId
            // isSeries has three states. Null leaves materialType out, true writes "11" and false
            // writes "1".
            if (isSeries != null) {
                if (isSeries) {
                    params["materialType"] = "11"
                } else {
                    params["materialType"] = "1"
                }
            }
            // An empty string is treated like null. The !! only runs after that check has ruled
            // out null.
            if (materialIds.isNullOrEmpty().not()) {
                params["materialIDs"] = materialIds!!
            }
            params["page"] = page.toString()
            return params
        }

        /**
         * Sends only courseScheduleID, with no paging keys.
         */
        fun createRequestMaterialsWithDetailParams(
            courseScheduleID: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["courseScheduleID"] = courseScheduleID
            return params
        }

        /**
         * Paged list for one user: requestUserID, page and the fixed pageSize of 20.
         */
        fun createReqHeartMaterialParams(
            userId: String,
            page: Int
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["requestUserID"] = userId
            params["page"] = page.toString()
            return params
        }

        /**
         * rawMaterialID is optional and dropped when empty. materialID is always sent, even if it
         * is an empty string.
         */
        fun createReqMaterialMetailParams(
            materialId: String,
            rawMaterialId: String?
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["materialID"] = materialId
            if (rawMaterialId.isNullOrEmpty().not()) {
                params["rawMaterialID"] = rawMaterialId!!
            }
            return params
        }

        /**
         * The single required ID plus the page size. No page key is added.
         */
        fun createReqMaterialSerialDetailParams(
            materialSerialId: String
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["materialSerialID"] = materialSerialId
            return params
        }

        /**
         * The three filters are passed through as ready-made strings and are not split or checked
         * here. Example: page=1, gradeIds="", subjectIds=null and courseTermIds="7" give page=1,
         * pageSize=20 and courseTermIDs=7, with no grade or subject keys.
         */
        fun createReqPublicMaterialsParams(
            page: Int,
            gradeIds: String?,
            subjectIds: String?,
            courseTermIds: String?
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["page"] = page.toString()
            if (courseTermIds.isNullOrEmpty().not()) {
                params["courseTermIDs"] = courseTermIds!!
            }
            if (gradeIds.isNullOrEmpty().not()) {
                params["gradeIDs"] = gradeIds!!
            }
            if (subjectIds.isNullOrEmpty().not()) {
                params["subjectIDs"] = subjectIds!!
            }
            return params
        }

        /**
         * Same filters as createReqPublicMaterialsParams plus subItemTypes. subItemTypes is
         * non-nullable but is still left out when empty.
         */
        fun createReqPublicBooksParams(
            page: Int, subItemTypes: String, gradeIds: String?, subjectIds: String?, courseTermIds: String?
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["page"] = page.toString()
            if (courseTermIds.isNullOrEmpty().not()) {
                params["courseTermIDs"] = courseTermIds!!
            }
            if (gradeIds.isNullOrEmpty().not()) {
                params["gradeIDs"] = gradeIds!!
            }
            if (subjectIds.isNullOrEmpty().not()) {
                params["subjectIDs"] = subjectIds!!
            }
            if (subItemTypes.isNotEmpty()) {
                params["subItemTypes"] = subItemTypes
            }
            return params
        }

        /**
         * All three reaction fields are always sent. undo is checked only for null, so an empty
         * undo string is still sent as an empty field.
         */
        fun createMaterialsReactionParams(
            itemID: String,
            itemType: String,
            reactionType: String,
            undo: String? = null
        ): Map<String, String> {
            val params = createBaseParams()
            params["itemID"] = itemID
            params["itemType"] = itemType
            params["reactionType"] = reactionType
            if (null != undo) {
                params["undo"] = undo
            }
            return params
        }

        /**
         * All three fields are written unconditionally, so empty arguments are sent as empty
         * values.
         */
        fun createMaterialSaveAsParams(
            materialID: String,
            `public`: String,
            rawMaterialID: String,
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialID"] = materialID
            params["public"] = `public`
            params["rawMaterialID"] = rawMaterialID
            return params
        }

        /**
         * Both keys are optional. If both are null or empty, the request carries only the base
         * fields.
         */
        fun createRequestDirContentsParams(
            dirId: String?,
            materialType: String?
        ): Map<String, String> {
            val params = createBaseParams()
            if (dirId.isNullOrEmpty().not()) {
                params["dirID"] = dirId!!
            }
            if (materialType.isNullOrEmpty().not()) {
                params["materialType"] = materialType!!
            }
            return params
        }

        /**
         * A page number with the fixed page size.
         */
        fun createRequestCourseFoldersParams(
            page: Int,
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["page"] = page.toString()
            return params
        }

        /**
         * The courseId argument is sent under the courseScheduleID key.
         */
        fun createReqCourseMaterialDirDetailParams(
            courseId: String
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["courseScheduleID"] = courseId
            return params
        }

        /**
         * parentDirID is omitted when null or empty. dirName is always sent, even when blank.
         */
        fun createRequestCreateFolderParams(
            parentId: String?,
            folderName: String
        ): Map<String, String> {
            val params = createBaseParams()
            if (parentId.isNullOrEmpty().not()) {
                params["parentDirID"] = parentId!!
            }
            params["dirName"] = folderName
            return params
        }

        /**
         * Both IDs are required and always sent.
         */
        fun createReqDeleteMaterialParams(
            materialId: String, rawMaterialId: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialID"] = materialId
            params["rawMaterialID"] = rawMaterialId
            return params
        }

        /**
         * Sends the directory ID and new name as given. A blank name is not rejected here.
         */
        fun createReqUpdateDirNameParams(
            dirId: String,
            dirName: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["dirID"] = dirId
            params["dirName"] = dirName
            return params
        }

        /**
         * Lists become indexed keys, and the index restarts at 0 for each list. Example:
         * dirIds=["a","b"] and materialIds=["m"] give dirIDs[0]=a, dirIDs[1]=b and
         * materialIDs[0]=m. A null or empty list adds no keys.
         */
        fun createReqDeleteDirContentsParams(
            dirIds: List<String>?, materialIds: List<String>?
        ): Map<String, String> {
            val params = createBaseParams()
            if (dirIds.isNullOrEmpty().not()) {
                dirIds!!.forEachIndexed { index, id ->
                    params["dirIDs[$index]"] = id
                }
            }
            if (materialIds.isNullOrEmpty().not()) {
                materialIds!!.forEachIndexed { index, id ->
                    params["materialIDs[$index]"] = id
                }
            }
            return params
        }

        /**
         * Name and introduction are each sent only when non-empty, so this builder cannot send an
         * empty name or introduction.
         */
        fun createReqEditRawMaterialParams(
            materialId: String,
            rawMaterialId: String,
            introduce: String?,
            materialName: String?
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialID"] = materialId
            params["rawMaterialID"] = rawMaterialId
            if (materialName.isNullOrEmpty().not()) {
                params["newMaterialName"] = materialName!!
            }
            if (introduce.isNullOrEmpty().not()) {
                params["newMaterialIntroduce"] = introduce!!
            }
            return params
        }

        /**
         * targetDirID is always sent. The two lists use the same indexed-key scheme as
         * createReqDeleteDirContentsParams, with directories written before materials.
         */
        fun createReqMoveDirContentsParams(
            targetDirId: String, materialIds: List<String>?, dirIds: List<String>?
        ): Map<String, String> {
            val params = createBaseParams()
            params["targetDirID"] = targetDirId
            if (dirIds.isNullOrEmpty().not()) {
                dirIds!!.forEachIndexed { index, id ->
                    params["dirIDs[$index]"] = id
                }
            }
            if (materialIds.isNullOrEmpty().not()) {
                materialIds!!.forEachIndexed { index, id ->
                    params["materialIDs[$index]"] = id
                }
            }
            return params
        }

        /**
         * Builds a multipart/form-data body. Parts appear in the order they are added: file,
         * preview, target directory, then course schedule. Any part whose input is missing or
         * empty is skipped.
         */
        fun createUploadImageParams(
            file: File,
            targetDirId: String? = null,
            previewImageFile: File? = null,
            courseScheduleID: String? = null,
            newName: String? = null,
        ): MultipartBody {
            val builder = createBaseBuilder()
            // If the main file does not exist, no binaryFile part is added, and the body is built
            // from the remaining parts.
            if (file.exists()) {
                // A null or blank newName (for example "  ") falls back to file.name.
                // asRequestBody reads the file when OkHttp writes the body, not at this point.
                builder.addFormDataPart(
                    "binaryFile",
                    if (newName.isNullOrBlank()) file.name else newName,
                    file.asRequestBody(
                        "*/*".toMediaType()
                    )
                )
            }
            // The preview keeps its own file name and is never renamed. It is skipped when null or
            // missing on disk.
            previewImageFile?.let {
                if (it.exists()) {
                    builder.addFormDataPart(
                        "previewImage",
                        it.name,
                        it.asRequestBody(
                            "*/*".toMediaType()
                        )
                    )
                }
            }
            // Plain text parts carry no file name, unlike the two file parts above.
            if (targetDirId.isNullOrEmpty().not()) {
                builder.addFormDataPart(
                    "targetDirID",
                    targetDirId!!
                )
            }

            if (courseScheduleID.isNullOrEmpty().not()) {
                builder.addFormDataPart("courseScheduleID", courseScheduleID!!)
            }
            // OkHttp's builder defaults to multipart/mixed. Setting FORM here makes the body
            // multipart/form-data. The type only takes effect in build(), so calling this after
            // adding parts is fine.
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        /**
         * fileItems is passed through as a ready-made string. materialType is converted from Int
         * to its decimal text.
         */
        fun creatCreatMaterialFromFilesParams(
            fileItems: String,
            materialName: String,
            materialType: Int
        ): Map<String, String> {
            val params = createBaseParams()
            params["fileItems"] = fileItems
            params["materialName"] = materialName
            params["materialType"] = materialType.toString()
            return params
        }

        /**
         * Copy sends exactly the keys of a move, so it reuses that builder. Any change to
         * createReqMoveDirContentsParams also changes copy requests.
         */
        fun createReqCopyDirContentsParams(
            targetDirId: String, materialIds: List<String>?, dirIds: List<String>?
        ): Map<String, String> {
            return createReqMoveDirContentsParams(targetDirId, materialIds, dirIds)
        }

        /**
         * Reads the same MaterialEditBean as createReqEditMaterialParams but writes different
         * keys: materialSerialName and introduce instead of newMaterialName and
         * newMaterialIntroduce. materialID is never read.
         */
        fun createReqCreateSeriesParams(
            createBean: MaterialEditBean
        ): Map<String, String> {
            val params = createBaseParams()
            if(createBean.newMaterialName.isNullOrEmpty().not()) {
                params["materialSerialName"] = createBean.newMaterialName!!
            }
            if(createBean.newMaterialIntroduce.isNullOrEmpty().not()) {
                params["introduce"] = createBean.newMaterialIntroduce!!
            }
            if(createBean.gradeID.isNullOrEmpty().not()) {
                params["gradeID"] = createBean.gradeID!!
            }
            if(createBean.subjectID.isNullOrEmpty().not()) {
                params["subjectID"] = createBean.subjectID!!
            }
            if(createBean.courseTermID.isNullOrEmpty().not()) {
                params["courseTermID"] = createBean.courseTermID!!
            }
            // public is always present, even when every optional field was skipped. Its value
            // comes from isPublic through the toInt extension.
            params["public"] = createBean.isPublic.toInt().toString()
            return params
        }

        /**
         * Every bean field except isPublic is optional. A bean with only isPublic set produces
         * just the base fields and public.
         */
        fun createReqEditMaterialParams(
            bean: MaterialEditBean
        ): Map<String, String> {
            val params = createBaseParams()
            if(bean.materialID.isNullOrEmpty().not()) {
                params["materialID"] = bean.materialID!!
            }
            if(bean.newMaterialName.isNullOrEmpty().not()) {
                params["newMaterialName"] = bean.newMaterialName!!
            }
            if(bean.newMaterialIntroduce.isNullOrEmpty().not()) {
                params["newMaterialIntroduce"] = bean.newMaterialIntroduce!!
            }
            if(bean.gradeID.isNullOrEmpty().not()) {
                params["gradeID"] = bean.gradeID!!
            }
            if(bean.subjectID.isNullOrEmpty().not()) {
                params["subjectID"] = bean.subjectID!!
            }
            if(bean.courseTermID.isNullOrEmpty().not()) {
                params["courseTermID"] = bean.courseTermID!!
            }
            // Writes the flag as the literal "1" or "0", where the series builder uses toInt.
            if (bean.isPublic) {
                params["public"] = "1"
            } else {
                params["public"] = "0"
            }
            return params
        }

        /**
         * All three fields are required. fileItems is passed through as a prebuilt string.
         */
        fun createReqEditMaterialCorrelationParams(
            materialId: String, rawMaterialId: String, fileItems: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialID"] = materialId
            params["rawMaterialID"] = rawMaterialId
            params["fileItems"] = fileItems
            return params
        }

        /**
         * sortedMaterialIDs is a caller-built string. The order inside it is the order sent, and
         * nothing here checks it.
         */
        fun createReqResortMaterialsInSerialParams(
            materialSerialId: String, materialIdsStr: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialSerialID"] = materialSerialId
            params["sortedMaterialIDs"] = materialIdsStr
            return params
        }

        /**
         * Identifies one page within one material. Both IDs are always sent.
         */
        fun createReqMaterialPageCommentsParams(
            materialId: String, materialPageId: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialID"] = materialId
            params["materialPageID"] = materialPageId
            return params
        }

        /**
         * Same key pair as the resort builder except materialIDs replaces sortedMaterialIDs.
         */
        fun createReqAddMaterialsToSerialParams(
            materialSerialId: String, materialIdsStr: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialSerialID"] = materialSerialId
            params["materialIDs"] = materialIdsStr
            return params
        }

        /**
         * bookId is sent under the rawMaterialID key. A page number is sent without the fixed page
         * size.
         */
        fun createReqBookDetailDirParams(
            bookId: String, page: Int
        ): Map<String, String> {
            val params = createBaseParams()
            params["rawMaterialID"] = bookId
            params["page"] = page.toString()
            return params
        }

        /**
         * Fixed values: materialType "1", addFirstPage "1" and an empty JSON array for fileItems.
         * Only the name and target directory come from the bean, and each is dropped when empty.
         */
        fun createReqCreateSingleMaterialParams(
            createBean: MaterialCreateBean
        ): Map<String, String> {
            val params = createBaseParams()
            if(createBean.newMaterialName.isNullOrEmpty().not()) {
                params["materialName"] = createBean.newMaterialName!!
            }
            if(createBean.targetDirId.isNullOrEmpty().not()) {
                params["targetDirID"] = createBean.targetDirId!!
            }
            params["materialType"] = "1"
            params["addFirstPage"] = "1"
            params["fileItems"] = "[]"
            return params
        }

        /**
         * commentsStr is sent as a single field and is not parsed or checked here.
         */
        fun createReqCreateMaterialPageCommentsParams(
            materialId: String,
            materialPageId: String,
            commentsStr: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialID"] = materialId
            params["materialPageID"] = materialPageId
            params["comments"] = commentsStr
            return params
        }

        /**
         * originPageNumber is sent as its decimal text. The URL goes under fileUrl.
         */
        fun createReqUploadCropImageParams(
            fromMaterialId: String,
            originPageNumber: Int,
            url: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["fromMaterialID"] = fromMaterialId
            params["originPageNumber"] = originPageNumber.toString()
            params["fileUrl"] = url
            return params
        }

        /**
         * Same shape as the crop-image builder but identifies the source by fileID instead of a
         * URL.
         */
        fun createCopyMaterialsPageImageParams(
            fromMaterialId: String,
            originPageNumber: Int,
            fileId: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["fromMaterialID"] = fromMaterialId
            params["originPageNumber"] = originPageNumber.toString()
            params["fileID"] = fileId
            return params
        }

        /**
         * materialPageIDs is a caller-built string sent as one field.
         */
        fun createReqDeleteMaterialPageParams(
            rawMaterialId: String,
            materialPageIdsStr: String,
        ): Map<String, String> {
            val params = createBaseParams()
            params["rawMaterialID"] = rawMaterialId
            params["materialPageIDs"] = materialPageIdsStr
            return params
        }

        /**
         * Despite the name, this only builds the field map. deleteOrigin is always sent, as
         * deleteFromMaterial "1" or "0".
         */
        fun requestMoveMaterialBookPage(
            rawMaterialId: String,
            materialPageIdsStr: String,
            targetDirId: String,
            deleteOrigin: Boolean
        ): Map<String, String> {
            val params = createBaseParams()
            params["rawMaterialID"] = rawMaterialId
            params["materialPageIDs"] = materialPageIdsStr
            params["targetDirID"] = targetDirId
            if (deleteOrigin) {
                params["deleteFromMaterial"] = "1"
            } else {
                params["deleteFromMaterial"] = "0"
            }
            return params
        }

        /**
         * A single ID is wrapped in a one-element list and serialized with toJson, so the field
         * always carries a list even for one material.
         */
        fun getMaterialDownloadUrlParams(
            rawMaterialId: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["rawMaterialIDs"] = arrayListOf(rawMaterialId).toJson()
            return params
        }

        /**
         * Identifies the comment by its ID alone.
         */
        fun deleteMaterialPageCommentsParams(
            materialPageCommentID: String
        ): Map<String, String> {
            val params = createBaseParams()
            params["materialPageCommentID"] = materialPageCommentID
            return params
        }

        /**
         * Paged search: page, pageSize and the text as given. An empty search text is still sent.
         */
        fun searchMaterial(searchText: String, page: Int): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["page"] = page.toString()
            params["search"] = searchText
            return params
        }

        /**
         * Sends only the base fields and the fixed page size.
         */
        fun getMaterialCategoriesParams(): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            return params
        }

        /**
         * Both keys are optional. nodeIDs is serialized with toJson as one field, not as indexed
         * keys. An empty list is left out.
         */
        fun getMaterialCategoriesDetailParams(
            rawMaterialID: String?, nodeIDs: List<String>?
        ): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            if (rawMaterialID.isNullOrEmpty().not()) {
                params["rawMaterialID"] = rawMaterialID!!
            }
            if (nodeIDs.isNullOrEmpty().not()) {
                params["nodeIDs"] = nodeIDs!!.toJson()
            }
            return params
        }

        /**
         * Unlike searchMaterial, this sends no page key, so each call carries the same paging
         * fields.
         */
        fun getSearchVideoMaterialParams(keyword: String): Map<String, String> {
            val params = createBaseWithPageSizeParams()
            params["search"] = keyword
            return params
        }
    }

    /**
     * Takes a user ID and page size but returns the brief home bean.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getMaterialsHomePage")
    suspend fun requestBriefMaterialHome(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialSelfHomeBriefBean>>


    /**
     * Receives the icon-per-line field and returns the full home bean.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getHomePageData")
    suspend fun requestSelfMaterialHome(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialHomeBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getMaterials")
    suspend fun requestMaterials(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialBriefListBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getMaterialsForPublic")
    suspend fun requestPublicMaterials(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialBriefListBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/books/getBooks")
    suspend fun requestPublicBooks(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialBookBriefListBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getMaterialDetails")
    suspend fun requestMaterialsWithDetail(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialListWithDetailBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getHeartedMaterials")
    suspend fun requestHeartMaterials(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialBriefListBean>>

    /**
     * Shares its path with requestMaterialOutClassDetail. Only the declared bean used to decode
     * the reply differs.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getCourseMaterialDetail")
    suspend fun requestMaterialDetail(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialDetailBean>>

    /**
     * Same endpoint as requestMaterialDetail, decoded as MaterialDetailOutClassBean.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/getCourseMaterialDetail")
    suspend fun requestMaterialOutClassDetail(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialDetailOutClassBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getMaterialsInSerial")
    suspend fun requestMaterialSerialDetail(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialSerialDetailWrapBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/file/getDirContents")
    suspend fun requestDirContents(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialDirsBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/getCourseScheduleMaterialDirectoryList")
    suspend fun requestCourseFolders(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<ArrayList<CourseMaterialFolderBean>>>

    @FormUrlEncoded
    @POST("biz_hq/edu/v1/courses/getCourseScheduleMaterialDirectoryDetail")
    suspend fun requestCourseMaterialDirDetail(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<CourseMaterialDetailBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/editRawMaterial")
    suspend fun requestEditRawMaterial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/editMaterialCorrelation")
    suspend fun requestEditMaterialCorrelation(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/resortMaterialsInSerial")
    suspend fun requestResortMaterialsInSerial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/addMaterialsToSerial")
    suspend fun requestAddMaterialsToSerial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getMaterialPageComments")
    suspend fun requestMaterialPageComments(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialPageCommentsWrapBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/books/getBookDir")
    suspend fun requestBookDetailDir(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialBookDirListBean>>

    /**
     * Same path as requestCreateSingleMaterial. This variant decodes the created material's brief
     * bean, while the other ignores the payload through NoData.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/materials/createMaterialFromFiles")
    suspend fun creatMaterialFromFiles(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialBriefBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/materialSaveAs")
    suspend fun saveMaterials(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    /**
     * Pairs with the fixed fields from createReqCreateSingleMaterialParams. The reply body is read
     * as NoData.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/materials/createMaterialFromFiles")
    suspend fun requestCreateSingleMaterial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/createMaterialSerial")
    suspend fun requestCreateSeries(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/createMaterialPageComments")
    suspend fun requestCreateMaterialPageComments(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/addBookScreenshot")
    suspend fun requestUploadCropImage(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialUploadCropImageResultBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/moveBookScreenshotOutAsMaterial")
    suspend fun requestMoveMaterialBookPage(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/deleteBookScreenshot")
    suspend fun requestDeleteMaterialPage(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getMaterialDownloadUrl")
    suspend fun getMaterialDownloadUrl(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MutableList<MaterialDownloadUrlBean>>>

    /**
     * Shares its path with requestMaterialShareUrl. Here the payload is read as a plain string.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/reaction")
    suspend fun requestMaterialReaction(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<String>>

    /**
     * Same reaction path as requestMaterialReaction, but the payload is decoded as
     * MaterialShareBean.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/materials/reaction")
    suspend fun requestMaterialShareUrl(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialShareBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/deleteMaterialPageComments")
    suspend fun deleteMaterialPageComments(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/file/createDir")
    suspend fun requestCreateFolder(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/deleteMaterial")
    suspend fun requestDeleteMaterial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    /**
     * Unlike most write endpoints here, the payload is typed as String instead of NoData.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/file/updateDir")
    suspend fun requestUpdateDirName(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<String>>

    @FormUrlEncoded
    @POST("biz_hq/edu/file/deleteDirContents")
    suspend fun deleteDirContents(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<String>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/editMaterial")
    suspend fun requestEditMaterial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    /**
     * Takes a prebuilt MultipartBody instead of form fields and sends a fixed ignoreBody header
     * with it.
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/file/uploadTempFile")
    suspend fun uploadSingleImage(
        @Body params: MultipartBody
    ): Response<HttpEntity<UploadFileResult>>

    /**
     * Same multipart shape and header as uploadSingleImage, posted to a different upload path.
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/file/uploadCaseFile")
    suspend fun uploadMaterialFile(
        @Body params: MultipartBody
    ): Response<HttpEntity<UploadFileResult>>

    @FormUrlEncoded
    @POST("biz_hq/edu/file/moveDirContents")
    suspend fun requestMoveDirContents(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/file/copyDirContents")
    suspend fun requestCopyDirContents(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<NoData>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/materialSearch")
    suspend fun searchMaterial(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<MaterialSearchBriefListBean>>

    /**
     * Returns a list of categories directly inside HttpEntity rather than a wrapper bean.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getMaterialCategories")
    suspend fun getVideoMaterialCategories(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<List<SCVideoMaterialCategoriesBean>>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/getMaterialCategoriesDetails")
    suspend fun getVideoMaterialCategoriesDetail(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<SCVideoMaterialCategoriesDetailBean>>

    /**
     * Decodes into the same bean as getVideoMaterialCategoriesDetail.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/materials/materialCategoriesSearch")
    suspend fun searchVideoMaterials(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<SCVideoMaterialCategoriesDetailBean>>

}
