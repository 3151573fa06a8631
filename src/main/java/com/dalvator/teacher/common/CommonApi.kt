/*
 * Builds request bodies and form maps for the teacher app's shared upload and configuration
 * endpoints, and declares those endpoints for Retrofit. Each companion builder starts from the
 * base parameters or multipart builder that TeacherBaseApi supplies. It adds the fields one
 * endpoint expects and returns the finished MultipartBody or Map. A caller passes that result into
 * the matching suspend method, whose @Body or @FieldMap parameter carries it in a POST;
 * CommonService pairs each builder with its endpoint. The companion keeps no fields, so builders
 * share no state between calls.
 */
package com.dalvator.teacher.common

import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.bean.LiveConfigEntity
import com.dalvator.teacher.bean.OrgConfigBean
import com.dalvator.teacher.bean.RemoteEntity
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.di.TeacherBaseApi
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.networkbean.WonderfulMomentBean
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

interface CommonApi {
    /**
     * The builders do no network work. Apart from File.exists checks, file contents are read only
     * later, when OkHttp writes a body made by asRequestBody.
     */
    companion object {
        /**
         * Every form-map builder starts from this map and then puts its own keys. A key that is
         * also a base key replaces the base value.
         */
        private fun createBaseParams(): MutableMap<String, String> {
            return TeacherBaseApi.createBaseParams()
        }
        /**
         * Every multipart builder starts from this builder. Parts added afterwards come after any
         * parts it already holds.
         */
        private fun createBaseBuilder(): MultipartBody.Builder {
            return TeacherBaseApi.createBaseBuilder()
        }

        /**
         * 上传语音文件
         */
        fun createUploadVoiceParams(file: File): MultipartBody {
            val builder = createBaseBuilder()
            // A missing file leaves the builder untouched: the audio part, the convert flag and
            // the FORM type are all skipped, and the body carries only the base parts.
            if (file.exists()) {
                // .mp3 is appended to whatever name the file already has, so rec.aac is sent as
                // rec.aac.mp3 under audio/x-mpeg.
                builder.addFormDataPart(
                        "binaryFile",
                        file.name + ".mp3",
                        file.asRequestBody("audio/x-mpeg".toMediaType()))
                // convert is fixed at 0 for voice, while the image builder lets the caller choose
                // it.
                builder.addFormDataPart("convert","0")
                builder.setType(MultipartBody.FORM)
            }
            return builder.build()
        }

        /**
         * 上传图片
         */
        fun createUploadImageParams(file: File, fileFormat: Int, convert: Int): MultipartBody {
            val builder = createBaseBuilder()
            // Unlike the voice builder, only the file part depends on the file existing. convert
            // and the FORM type below are added either way, so a missing image still yields the
            // base parts plus convert.
            if (file.exists()) {
                // fileFormat 1.jpg  other png
                if (fileFormat == 1) {
                    // For a file named photo, fileFormat 1 sends photo.jpg as image/jpeg. Any
                    // other value, such as 0 or 2, falls to the else branch and sends photo.png as
                    // image/png.
                    builder.addFormDataPart(
                            "binaryFile",
                            file.name + ".jpg",
                            file.asRequestBody("image/jpeg".toMediaType()))
                } else {
                    builder.addFormDataPart(
                            "binaryFile",
                            file.name + ".png",
                            file.asRequestBody("image/png".toMediaType()))
                }
            }
            // convert is sent as decimal text, so 1 becomes "1". CommonService defaults it to 1.
            builder.addFormDataPart("convert","$convert")
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        /**
         * 上传视频
         */
        fun createUploadVideoParams(file: File): MultipartBody {
            val builder = createBaseBuilder()
            if (file.exists()) {
                // The file name is used unchanged here, with no extension appended, unlike the
                // voice and image builders.
                builder.addFormDataPart(
                        "binaryFile",
                        file.name,
                        file.asRequestBody("video/x-mpeg".toMediaType()))
            }
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        /**
         * 上传上课录像
         */
        fun createUploadClassVideoParams(videoFile: File, courseId: String, courseScheduleID: String, sketchNum: String): MultipartBody {
            val builder = createBaseBuilder()
            // There is no existence check here, so a missing videoFile goes unnoticed while
            // building. It fails only when OkHttp reads the file while writing the request. The
            // part is named binary_file with an underscore, unlike the binaryFile part of the
            // temp-file builders.
            builder.addFormDataPart(
                    "binary_file",
                    videoFile.name,
                    videoFile.asRequestBody("video/x-mpeg".toMediaType()))
            builder.addFormDataPart("courseID", courseId)
            builder.addFormDataPart("courseScheduleID", courseScheduleID)

            //上课录像
            builder.addFormDataPart("materialID", "0")
            builder.addFormDataPart("sketchNum", sketchNum)
            // formatType 2 with forPurpose 1 is what differs from a live-room screenshot, which
            // goes to the same endpoint with formatType 1 and forPurpose 6.
            builder.addFormDataPart("formatType", "2")
            builder.addFormDataPart("forPurpose", "1")
            //上传视频
            builder.addFormDataPart("sketchNum", sketchNum)

            builder.setType(MultipartBody.FORM)
            return builder.build()
        }
        /**
         * 上传上课录像截屏
         */
        fun createUploadLiveScreenShotParams(imgFile: File, courseId: String, courseScheduleID: String): MultipartBody {
            val builder = createBaseBuilder()
            // Same fields as the class-video builder, except that .png is appended to the image
            // name and materialID and sketchNum are fixed at "0". As with the video, a missing
            // file only fails when the body is written.
            builder.addFormDataPart(
                    "binary_file",
                    imgFile.name +  ".png",
                    imgFile.asRequestBody("image/png".toMediaType()))
            builder.addFormDataPart("courseID", courseId)
            builder.addFormDataPart("courseScheduleID", courseScheduleID)
            //上课截屏
            builder.addFormDataPart("materialID", "0")
            builder.addFormDataPart("sketchNum", "0")
            builder.addFormDataPart("formatType", "1")
            builder.addFormDataPart("forPurpose", "6")//直播间截屏的forPurpose都为6
            builder.addFormDataPart("sketchNum", "0")//"sketchNum":0
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        fun creatUploadEventLogfileParams(file: File): MultipartBody{
            val builder = createBaseBuilder()
            // Log archives go under the logFile part as application/zip with the name unchanged.
            // Without the file, the body holds only the base parts plus the FORM type.
            if (file.exists()) {
                builder.addFormDataPart(
                        "logFile",
                        file.name ,
                        file.asRequestBody("application/zip".toMediaType()))
            }
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        fun createCategoriesParams(
                hasCourseTerms: String?,
                hasCourseTypes: String?,
                hasDifficultIndexes: String?,
                hasGrades: String?,
                hasMaterialTypes: String?,
                hasSubjects: String?,
        ): Map<String, String> {
            // Each filter is put only when it is non-null, so the @FieldMap never sees a null
            // value, which Retrofit would reject. Passing only hasGrades = "1" yields the base
            // params plus hasGrades=1.
            val map = createBaseParams()
            map?.also {
                hasCourseTerms?.also { map["hasCourseTerms"] = hasCourseTerms }
                hasCourseTypes?.also { map["hasCourseTypes"] = hasCourseTypes }
                hasDifficultIndexes?.also { map["hasDifficultIndexes"] = hasDifficultIndexes }
                hasGrades?.also { map["hasGrades"] = hasGrades }
                hasMaterialTypes?.also { map["hasMaterialTypes"] = hasMaterialTypes }
                hasSubjects?.also { map["hasSubjects"] = hasSubjects }
            }
            return map
        }

        fun createLiveConfigParams(): Map<String, String> {
            val map = createBaseParams()
            map?.also {
                // The token is read from LoginManager when the map is built, so the map carries
                // whatever token is current at that moment.
                map["tokenPassed"] = LoginManager.getUserToken()
            }
            return map
        }

        fun createUploadLiveImageParams(file: File): MultipartBody{
            val builder = createBaseBuilder()
            if (file.exists()) {
                // Profile images use the live_profile part name with .jpg appended, so avatar
                // becomes avatar.jpg. They go to the liveConfig endpoint, not the temp-file one.
                builder.addFormDataPart(
                        "live_profile",
                        file.name + ".jpg",
                        file.asRequestBody("image/jpeg".toMediaType()))
            }
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        fun creatUploadSnapShotImageParams(file: File, courseScheduleID: String): MultipartBody{
            val builder = createBaseBuilder()
            if (file.exists()) {
                builder.addFormDataPart(
                        "binaryFile",
                        file.name + ".jpg",
                        file.asRequestBody("image/jpeg".toMediaType()))
            }
            // courseScheduleID is added whether or not the image exists, so the request always
            // names the schedule.
            builder.addFormDataPart("courseScheduleID",courseScheduleID)
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        fun createGetSnapShotImageParams(courseScheduleID: String): Map<String, String>{
            val map = createBaseParams()
            map["courseScheduleID"] = courseScheduleID
            return map
        }

        fun createDeleteSnapShotImageParams(files: List<String>): Map<String, String>{
            val map = createBaseParams()
            // The whole list is serialised with toJson into a single fileIDs field, not one field
            // per id. An empty list still produces that one fileIDs entry.
            map["fileIDs"] = files.toJson()
            return map
        }

        fun createUploadMicroCourseVideoParams(videoFile: File, videoName: String, forString: String, preview: String): MultipartBody {
            val builder = createBaseBuilder()
            // The part is named file. Besides the base parts, userID and userToken are added
            // explicitly from LoginManager when the body is built. There is no existence check, so
            // a missing file only fails while the body is written.
            builder.addFormDataPart(
                    "file",
                    videoFile.name,
                    videoFile.asRequestBody("video/x-mpeg".toMediaType()))
            builder.addFormDataPart("userID", LoginManager.getUserId())
            builder.addFormDataPart("userToken", LoginManager.getUserToken())
            // forString is sent under the key for.
            builder.addFormDataPart("for", forString)
            builder.addFormDataPart("videoName", videoName)

            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        fun createWonderfulMomentParams(scheduleId: String, momentList: List<WonderfulMomentBean>): Map<String, String>{
            val map = createBaseParams()
            map["courseScheduleID"] = scheduleId
            // The whole moment list becomes one moments field holding its toJson string.
            map["moments"] = momentList.toJson()
            return map
        }

        fun createRemoteConfigParams(apptype: String): Map<String, String>{
            val map = createBaseParams()
            map["apptype"] = apptype
            return map
        }
        fun createOrgConfigParams(configID: String? = null, updatedAfter: String? = null): Map<String, String>{
            val map = createBaseParams()
            // Both filters are optional. With neither set, the map holds only the base params;
            // with only updatedAfter set, configID is left out entirely rather than sent empty.
            configID?. let {
                map["configID"] = it
            }
            updatedAfter?. let {
                map["updatedAfter"] = it
            }
            return map
        }
    }

    /**
     * 上传图片 : 头像
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/v1/user/liveConfig")
    suspend fun uploadLiveProfileImage(@Body params: MultipartBody): Response<HttpEntity<String>>


    /**
     * 上传图片 :通用
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/file/uploadTempFile")
    suspend fun uploadImage(@Body params: MultipartBody): Response<HttpEntity<UploadFileResult>>

    /**
     * 上传上课录像
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/courses/pushCourseScheduleBinaryRecord")
    suspend fun uploadClassVideo(@Body params: MultipartBody): Response<HttpEntity<Any>>

    /**
     * 上传语音文件
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/file/uploadTempFile")
    suspend fun uploadVoice(@Body params: MultipartBody): Response<HttpEntity<UploadFileResult>>

    /**
     * 获取所有的分类
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getCategories")
    suspend fun getCategories(@FieldMap params: Map<String, String?>): Response<HttpEntity<CategorieBean>>

    /**
     * 获取直播相关配置
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/getLiveConfig")
    suspend fun getLiveConfig(@FieldMap params: Map<String, String?>): Response<HttpEntity<LiveConfigEntity>>

    /**
     * 上传log日志
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/file/uploadClientLog")
    suspend fun uploadEventLogFile(@Body params: MultipartBody): Response<HttpEntity<Any>>

    /**
     * 上传录课视频
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/v1/file/upload")
    suspend fun uploadMicroCourseVideo(@Body params: MultipartBody): Response<HttpEntity<String>>

    /**
     * 上传课程截屏
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/file/createCourseScreenshot")
    suspend fun uploadSnapShotImage(@Body params: MultipartBody?): Response<HttpEntity<FileBaseBean>>

    /**
     * 获取课程截屏
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/file/getCourseScreenshots")
    suspend fun getSnapShotImage(@FieldMap params: Map<String, String?>): Response<HttpEntity<SCSnapShotDetailBean>>


    /**
     * 删除课程截屏
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/file/deleteCourseScreenshots")
    suspend fun deleteSnapShotImage(@FieldMap params: Map<String, String?>): Response<HttpEntity<String>>

    /**
     * Takes the map from createWonderfulMomentParams: courseScheduleID plus the moments JSON
     * string.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/pushScheduleMoments")
    suspend fun uploadWonderfulMoment(@FieldMap params: Map<String, String?>): Response<HttpEntity<Any>>

    /**
     * 获取不同 app 的远程配置
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/config/appRemoteConfig")
    suspend fun getRemoteConfig(@FieldMap params: Map<String, String?>): Response<HttpEntity<RemoteEntity>>

    /**
     * Takes the map from createOrgConfigParams, where configID and updatedAfter appear only when
     * supplied.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/organization/getOrganizationConfig")
    suspend fun getOrgConfig(@FieldMap params: Map<String, String?>): Response<HttpEntity<OrgConfigBean>>

}
